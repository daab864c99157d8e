/*
 * Drives the /auth-admin routes that wrap Keycloak realm administration. Before each test the
 * inherited client is replaced by a copy that sends a SESSION cookie, so every request is signed
 * in unless the test clears cookies. One test expects each admin path without the cookie to
 * redirect to the Keycloak login. Another reads and changes realm settings, SMTP, clients and the
 * admin token. The third creates a user, a role and a group with a subgroup, maps roles and
 * memberships, reads each back and deletes all three. admin() prefixes the realm path, and idOf
 * finds an id in a list response.
 */
package com.jaltanex.api.keycloak;

import com.jaltanex.IntegrationTest;
import com.jaltanex.api.SignIn;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.keycloak.admin.client.Keycloak;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.test.web.reactive.server.WebTestClient;

class KeycloakAdminControllerTest extends IntegrationTest {

    @Value("${keycloak.realm}")
    private String realm;
    @Value("${keycloak.client-id}")
    private String clientId;
    @Autowired
    private Keycloak keycloak;

    @BeforeEach
    void signIn() {
        // mutate builds a copy with a default cookie, and reassigning the field makes every later
        // request in the test send it.
        client = client.mutate().defaultCookie("SESSION", SignIn.session(client, keycloak, realm)).build();
    }

    @Test
    void withoutSignInTheAdminRoutesAndTheAdminTokenAreRefused() {
        for (String path : List.of("/auth-admin/token", "/auth-admin/realms/", "/auth-admin/realms/" + realm + "/users")) {
            // Clearing the default cookies drops the session. Each path must then answer 302 to
            // the Keycloak authorization path rather than any other status, the admin token route
            // included.
            client.mutate().defaultCookies(cookies -> cookies.clear()).build().get().uri(path).exchange()
                    .expectStatus().isFound().expectHeader().valueEquals("Location", "/oauth2/authorization/keycloak");
        }
    }

    @Test
    void realmsClientsAndToken() {
        client.get().uri("/auth-admin/realms/").exchange().expectStatus().isOk().expectBody()
                .jsonPath("$[?(@.realm == '" + realm + "')]").isNotEmpty();
        // An empty path addresses the realm itself, so this PUT changes the realm's displayName,
        // which the next GET reads back.
        admin("PUT", "", Map.of("displayName", "Jaltanex")).expectStatus().isOk();
        admin("GET", "", null).expectBody().jsonPath("$.realm").isEqualTo(realm).jsonPath("$.displayName").isEqualTo("Jaltanex");
        // The smtp route sets the realm's SMTP host by itself, with no body. The POST after the
        // check then replaces smtpServer through the realm path.
        client.post().uri("/auth-admin/realms/smtp/{r}", realm).exchange().expectStatus().isOk();
        admin("GET", "", null).expectBody().jsonPath("$.smtpServer.host").isEqualTo("smtp.smtp.net");
        admin("POST", "", Map.of("smtpServer", Map.of("host", "127.0.0.1", "port", "25"))).expectStatus().isOk();
        admin("GET", "/clients", null).expectBody().jsonPath("$[?(@.clientId == '" + clientId + "')]").isNotEmpty();
        // The client-id route answers with a list holding exactly one client for the configured
        // client id.
        client.get().uri("/auth-admin/realms/{r}/client-id/{c}", realm, clientId).exchange().expectBody()
                .jsonPath("$.length()").isEqualTo(1);
        client.get().uri("/auth-admin/token").exchange().expectStatus().isOk().expectBody()
                .jsonPath("$.accessTokenString").isNotEmpty();
    }

    @Test
    void usersGroupsAndRolesAreCreatedAndReadBack() {
        // The role-mapping check below expects a new user's first realm role to be ROLE_USER, so
        // that role is set up first.
        SignIn.ensureRoleUser(client, realm);
        // A random name keeps the user, role and groups from colliding with those of other runs.
        String name = "admin-test-" + UUID.randomUUID();
        admin("POST", "/user", Map.of("userRepresentation", Map.of("username", name, "email", name + "@example.org"),
                "credentialRepresentation", Map.of("value", "pw"))).expectStatus().isOk();
        // The create call returns no id, so the user id is found by listing users and matching the
        // username.
        String userId = idOf(admin("GET", "/users", null), "username", name);
        admin("GET", "/user/" + userId, null).expectBody().jsonPath("$.email").isEqualTo(name + "@example.org");
        admin("GET", "/user/" + userId + "/role-mappings/realm", null).expectBody().jsonPath("$[0].name").isEqualTo("ROLE_USER");
        admin("GET", "/role/ROLE_USER/users", null).expectBody().jsonPath("$[?(@.id == '" + userId + "')]").isNotEmpty();
        admin("PUT", "/user/" + userId, Map.of("firstName", "Ada")).expectStatus().isOk();
        admin("PUT", "/user/" + userId + "/reset-password", Map.of("value", "pw2")).expectStatus().isOk();
        admin("GET", "/access-control/users", null).expectBody().jsonPath("$[?(@.id == '" + userId + "')].firstName").isEqualTo("Ada");

        String role = "ROLE_" + name;
        admin("POST", "/role", Map.of("name", role, "description", "made by a test")).expectStatus().isOk();
        admin("PUT", "/role/" + role, Map.of("name", role, "description", "changed")).expectStatus().isOk();
        admin("GET", "/roles", null).expectBody().jsonPath("$[?(@.name == '" + role + "')].description").isEqualTo("changed");
        admin("GET", "/role/" + role, null).expectBody().jsonPath("$.name").isEqualTo(role);
        // After the new role is added and ROLE_USER removed by name, exactly one realm mapping
        // must remain: the new role.
        admin("POST", "/user/" + userId + "/role-mappings/realm", List.of(Map.of("name", role))).expectStatus().isOk();
        admin("DELETE", "/user/" + userId + "/role-mappings/realm", List.of(Map.of("name", "ROLE_USER"))).expectStatus().isOk();
        admin("GET", "/user/" + userId + "/role-mappings/realm", null).expectBody()
                .jsonPath("$.length()").isEqualTo(1).jsonPath("$[0].name").isEqualTo(role);

        admin("POST", "/groups", Map.of("name", "team-" + name)).expectStatus().isOk();
        String groupId = idOf(admin("GET", "/groups", null), "name", "team-" + name);
        admin("POST", "/groups/" + groupId + "/children", Map.of("name", "sub")).expectStatus().isOk();
        // The parent is renamed after the child exists, and the child's path must show the new
        // name, as in "/Team-<name>/sub".
        admin("PUT", "/groups/" + groupId, Map.of("name", "Team-" + name)).expectStatus().isOk();
        List<?> subGroups = (List<?>) admin("GET", "/groups/" + groupId, null).expectBody(Map.class).returnResult().getResponseBody().get("subGroups");
        Map<?, ?> sub = (Map<?, ?>) subGroups.get(0);
        String subId = sub.get("id").toString();
        org.assertj.core.api.Assertions.assertThat(sub.get("path")).isEqualTo("/Team-" + name + "/sub");
        admin("GET", "/access-control/groups", null).expectBody().jsonPath("$[?(@.id == '" + subId + "')].name").isEqualTo("sub");

        admin("POST", "/groups/" + groupId + "/role-mappings/realm", List.of(Map.of("name", role))).expectStatus().isOk();
        admin("GET", "/groups/" + groupId + "/role-mappings/realm", null).expectBody().jsonPath("$[0].name").isEqualTo(role);
        // The available list holds the realm roles not yet mapped to the group: the mapped role is
        // absent and ROLE_USER is present.
        admin("GET", "/groups/" + groupId + "/role-mappings/realm/available", null).expectBody()
                .jsonPath("$[?(@.name == '" + role + "')]").isEmpty().jsonPath("$[?(@.name == 'ROLE_USER')]").isNotEmpty();
        // The composite read on the subgroup must include the role mapped only on its parent, so
        // parent mappings are inherited.
        admin("GET", "/groups/" + subId + "/role-mappings/realm/composite", null).expectBody().jsonPath("$[0].name").isEqualTo(role);
        admin("DELETE", "/groups/" + groupId + "/role-mappings/realm", List.of(Map.of("name", role))).expectStatus().isOk();
        admin("GET", "/groups/" + groupId + "/role-mappings/realm", null).expectBody().jsonPath("$.length()").isEqualTo(0);

        // Adding a user to a group is a PUT with no body, and the join is checked from both sides
        // before it is removed.
        admin("PUT", "/user/" + userId + "/groups/" + subId, null).expectStatus().isOk();
        admin("GET", "/user/" + userId + "/groups", null).expectBody().jsonPath("$[0].id").isEqualTo(subId);
        admin("GET", "/groups/" + subId + "/members", null).expectBody().jsonPath("$[0].username").isEqualTo(name);
        admin("DELETE", "/user/" + userId + "/groups/" + subId, null).expectStatus().isOk();
        admin("GET", "/groups/" + subId + "/members", null).expectBody().jsonPath("$.length()").isEqualTo(0);

        // Cleanup runs group, role, user. A GET for the deleted role is then expected to answer
        // 5xx, not 404.
        admin("DELETE", "/groups/" + groupId, null).expectStatus().isOk();
        admin("DELETE", "/role/" + role, null).expectStatus().isOk();
        admin("DELETE", "/user/" + userId, null).expectStatus().isOk();
        admin("GET", "/groups", null).expectBody().jsonPath("$[?(@.id == '" + groupId + "')]").isEmpty();
        admin("GET", "/users", null).expectBody().jsonPath("$[?(@.id == '" + userId + "')]").isEmpty();
        admin("GET", "/role/" + role, null).expectStatus().is5xxServerError();
    }

    private String idOf(WebTestClient.ResponseSpec list, String field, String value) {
        // The anonymous type reference keeps the List<Map> element type for decoding. value.equals
        // tolerates items that lack the field, and orElseThrow fails the test when no item
        // matches.
        return list.expectBody(new ParameterizedTypeReference<List<Map<String, Object>>>() {}).returnResult().getResponseBody()
                .stream().filter(item -> value.equals(item.get(field))).map(item -> item.get("id").toString()).findFirst().orElseThrow();
    }

    private WebTestClient.ResponseSpec admin(String method, String path, Object body) {
        WebTestClient.RequestBodySpec request = client.method(HttpMethod.valueOf(method)).uri("/auth-admin/realms/" + realm + path);
        // A body is attached only when one is given, so reads and bodiless deletes send none.
        return (body != null ? request.bodyValue(body) : request).exchange();
    }
}
