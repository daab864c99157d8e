/*
 * Builds the program's single Keycloak admin client bean from five keycloak.* properties, which
 * are handed to KeycloakBuilder unchanged, so the admin account must exist in the realm named by
 * keycloak.admin.realm.
 */
package com.jaltanex.config;

import org.keycloak.admin.client.Keycloak;
import org.keycloak.admin.client.KeycloakBuilder;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The Keycloak admin client of /auth-admin: an admin account signs in to keycloak.admin.realm.
 */
@Configuration
public class KeycloakAdminConfig {

    @Bean
    public Keycloak keycloak(@Value("${keycloak.server-url}") String serverUrl,
                             @Value("${keycloak.admin.realm}") String realm,
                             @Value("${keycloak.admin.client-id}") String clientId,
                             @Value("${keycloak.admin.username}") String username,
                             @Value("${keycloak.admin.password}") String password) {
        return KeycloakBuilder.builder()
                .serverUrl(serverUrl)
                .realm(realm)
                .clientId(clientId)
                .username(username)
                .password(password)
                .build();
    }
}
