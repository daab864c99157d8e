/*
 * Pairs a Keycloak UserRepresentation with a CredentialRepresentation for reading. The class
 * declares only getters, with no setters and no constructor that takes values.
 */
package com.jaltanex.api.keycloak.admin.model;

import org.keycloak.representations.idm.CredentialRepresentation;
import org.keycloak.representations.idm.UserRepresentation;

public class CreateUserVO {
    private UserRepresentation userRepresentation;
    private CredentialRepresentation credentialRepresentation;

    public UserRepresentation getUserRepresentation() {
        return userRepresentation;
    }

    public CredentialRepresentation getCredentialRepresentation() {
        return credentialRepresentation;
    }
}
