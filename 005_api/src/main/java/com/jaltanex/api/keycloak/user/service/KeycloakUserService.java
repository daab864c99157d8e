/*
 * Declares a Boolean permission check of an access token against a resource path.
 */
package com.jaltanex.api.keycloak.user.service;

public interface KeycloakUserService {

    Boolean checkPermissions(String accessToken, String resourcePath);
}
