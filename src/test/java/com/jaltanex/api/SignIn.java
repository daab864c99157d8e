package com.jaltanex.api;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.keycloak.admin.client.Keycloak;
import org.keycloak.representations.idm.CredentialRepresentation;
import org.keycloak.representations.idm.UserRepresentation;
import org.springframework.http.ResponseCookie;
import org.springframework.test.web.reactive.server.EntityExchangeResult;
import org.springframework.test.web.reactive.server.WebTestClient;
import org.springframework.web.reactive.function.BodyInserters;

/**
 * One user, made at the Keycloak stand-in with the program's admin client (/auth-admin itself needs
 * a signed-in user), signs in once per test run through the program's oauth2Login there; tests send
 * its SESSION cookie.
 */
public final class SignIn {

    public static final String USERNAME = "user-" + UUID.randomUUID();
    private static String session;

    private SignIn() {
    }

    public static synchronized String session(WebTestClient client, Keycloak keycloak, String realm) {
        if (session == null) {
            UserRepresentation user = new UserRepresentation();
            user.setUsername(USERNAME);
            user.setEnabled(true);
            CredentialRepresentation password = new CredentialRepresentation();
            password.setType(CredentialRepresentation.PASSWORD);
            password.setValue("pw-" + USERNAME);
            user.setCredentials(List.of(password));
            keycloak.realm(realm).users().create(user).close();

            EntityExchangeResult<byte[]> start = client.get().uri("/oauth2/authorization/keycloak")
                    .exchange().expectStatus().isFound().expectBody().returnResult();
            // the sign-in page is at the stand-in: a client bound to no server follows its absolute address
            URI callback = WebTestClient.bindToServer().build().post().uri(start.getResponseHeaders().getLocation())
                    .body(BodyInserters.fromFormData("username", USERNAME).with("password", "pw-" + USERNAME))
                    .exchange().expectStatus().isFound().expectBody().returnResult().getResponseHeaders().getLocation();
            ResponseCookie signedIn = client.get().uri(callback)
                    .cookie("SESSION", start.getResponseCookies().getFirst("SESSION").getValue())
                    .exchange().expectStatus().isFound().expectBody().returnResult().getResponseCookies().getFirst("SESSION");
            session = signedIn.getValue();
        }
        return session;
    }

    /** createUser maps the realm role ROLE_USER, so the realm must have it. */
    public static void ensureRoleUser(WebTestClient client, String realm) {
        if (client.get().uri("/auth-admin/realms/{realm}/role/ROLE_USER", realm).exchange()
                .returnResult(Void.class).getStatus().isError()) {
            // not checked: a test run beside this one may have made it meanwhile (409)
            client.post().uri("/auth-admin/realms/{realm}/role", realm).bodyValue(Map.of("name", "ROLE_USER")).exchange();
        }
    }
}
