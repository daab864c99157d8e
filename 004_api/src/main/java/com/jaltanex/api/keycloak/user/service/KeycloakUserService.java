/*
 * Declares one operation, ckeckPermissions, which takes an id and a scope and returns a Boolean.
 */
package com.jaltanex.api.keycloak.user.service;

public interface KeycloakUserService {
    Boolean ckeckPermissions(String id, String scope);
}
