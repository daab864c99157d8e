package com.jaltanex.api;

import java.net.URI;
import java.util.Map;
import java.util.UUID;

import org.springframework.http.ResponseCookie;
import org.springframework.test.web.reactive.server.EntityExchangeResult;
import org.springframework.test.web.reactive.server.WebTestClient;
import org.springframework.web.reactive.function.BodyInserters;

/**
 * One user, made through /auth-admin, signs in once per test run through the program's
 * oauth2Login at the Keycloak stand-in; tests send its SESSION cookie.
 */
public final class SignIn {

    public static final String USERNAME = "user-" + UUID.randomUUID();
    private static String session;

    private SignIn() {
    }

    public static synchronized String session(WebTestClient client, String realm) {
        if (session == null) {
            ensureRoleUser(client, realm);
            client.post().uri("/auth-admin/realms/{realm}/user", realm)
                    .bodyValue(Map.of("userRepresentation", Map.of("username", USERNAME),
                            "credentialRepresentation", Map.of("value", "pw-" + USERNAME)))
                    .exchange().expectStatus().isOk();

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
