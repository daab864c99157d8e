// Stand-in for Keycloak (the sign-in service), for local runs and tests; not part of the program.
// It answers what the program calls: the OpenID Connect endpoints of Spring Security's oauth2Login (discovery,
// authorize with a login form, token, JWKS, userinfo; ID tokens signed RS256 with a key made at start) and the admin
// REST calls keycloak-admin-client makes for /auth-admin (realms, clients, groups, roles, users, role and group
// mappings, SMTP test), holding everything in memory from what is posted to it.
// Usage: java [-Dhosts.port=18180] [-Dkeycloak.realm=jaltanex] [-Dkeycloak.client=jaltanex:jaltanex-secret]
//   [-Dkeycloak.admin=admin:admin] -cp "target/classes:target/lib/*" com.jaltanex.hosts.KeycloakStandIn
//   At start there are realm "master" with client admin-cli and the admin user, and the sign-in realm with its client.
package com.jaltanex.hosts;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds every realm, user, group, role, authorization code and token in static in-memory maps,
 * filled at start by main and then by the handlers, and sends each request through the
 * synchronized serve method. serve matches the method and path against the route table, runs the
 * handler, and turns the object it returns or the Status it throws into the HTTP reply.
 */
public final class KeycloakStandIn {

    static final ObjectMapper JSON = new ObjectMapper();
    static final Map<String, Realm> REALMS = new LinkedHashMap<>();
    /**
     * Entries are never removed or checked against the clock, so the "expires_in" and
     * "refresh_expires_in" values sent with them are not enforced here, unlike Keycloak, which
     * rejects expired access and refresh tokens.
     */
    static final Map<String, Token> TOKENS = new HashMap<>();          // access and refresh tokens
    static final Map<String, Code> CODES = new HashMap<>();            // authorization codes, used once
    static final List<Route> ROUTES = new ArrayList<>();
    static final Base64.Encoder B64 = Base64.getUrlEncoder().withoutPadding();
    static KeyPair key;
    static final String KID = UUID.randomUUID().toString();

    record Token(String realm, String userId, String clientId, String scope, boolean refresh) {}
    record Code(String realm, String userId, String clientId, String redirectUri, String nonce, String scope, String challenge) {}
    record Route(String method, Pattern path, Handler handler) {}
    interface Handler { Object handle(HttpExchange ex, Matcher m) throws Exception; }

    /** An answer with an HTTP status and no JSON body of its own (201 with Location, 204, errors). */
    static final class Status extends RuntimeException {
        final int code; final String location;
        Status(int code, String message, String location) { super(message); this.code = code; this.location = location; }
    }

    static final class Realm {
        final ObjectNode rep = JSON.createObjectNode();
        final Map<String, ObjectNode> users = new LinkedHashMap<>();
        final Map<String, String> passwords = new HashMap<>();
        final Map<String, ObjectNode> groups = new LinkedHashMap<>();      // every group by id
        final Map<String, String> parents = new HashMap<>();               // group id -> parent group id
        final Map<String, ObjectNode> roles = new LinkedHashMap<>();       // realm roles by name
        final Map<String, Set<String>> roleMappings = new HashMap<>();     // user or group id -> role names
        final Map<String, Set<String>> memberships = new HashMap<>();      // user id -> group ids
        final Map<String, ObjectNode> clients = new LinkedHashMap<>();     // by clientId
        final Map<String, String> secrets = new HashMap<>();

        Realm(String name) {
            rep.put("id", UUID.randomUUID().toString()).put("realm", name).put("enabled", true);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("hosts.port", "18180"));
        String[] client = System.getProperty("keycloak.client", "jaltanex:jaltanex-secret").split(":", 2);
        String[] admin = System.getProperty("keycloak.admin", "admin:admin").split(":", 2);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        key = generator.generateKeyPair();

        Realm master = realm("master", true);
        addClient(master, "admin-cli", null);
        String adminId = addUser(master, JSON.createObjectNode().put("username", admin[0]));
        master.passwords.put(adminId, admin[1]);
        addClient(realm(System.getProperty("keycloak.realm", "jaltanex"), true), client[0], client[1]);

        oidcRoutes();
        adminRoutes();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", KeycloakStandIn::serve);
        server.start();
        System.out.println("Keycloak stand-in up on 127.0.0.1:" + port);
    }

    // ---------------------------------------------------------------- OpenID Connect

    static void oidcRoutes() {
        String oidc = "/realms/([^/]+)/protocol/openid-connect";
        on("GET", "/realms/([^/]+)/\\.well-known/openid-configuration", (ex, m) -> {
            String issuer = issuer(ex, realm(m.group(1), false));
            ObjectNode d = JSON.createObjectNode().put("issuer", issuer)
                    .put("authorization_endpoint", issuer + "/protocol/openid-connect/auth")
                    .put("token_endpoint", issuer + "/protocol/openid-connect/token")
                    .put("jwks_uri", issuer + "/protocol/openid-connect/certs")
                    .put("userinfo_endpoint", issuer + "/protocol/openid-connect/userinfo");
            d.putArray("response_types_supported").add("code");
            d.putArray("subject_types_supported").add("public");
            d.putArray("id_token_signing_alg_values_supported").add("RS256");
            d.putArray("grant_types_supported").add("authorization_code").add("password").add("refresh_token");
            d.putArray("token_endpoint_auth_methods_supported").add("client_secret_basic").add("client_secret_post");
            d.putArray("scopes_supported").add("openid").add("profile").add("email");
            // The discovery document has no "end_session_endpoint" and no logout route exists,
            // while Keycloak advertises and serves one for sign-out started by the client.
            return d;
        });
        // The client_id and redirect_uri are checked only when the form is posted, and any
        // redirect_uri is accepted for a known client; Keycloak checks both before showing the
        // page and allows only the redirect URIs registered for the client.
        on("GET", oidc + "/auth", (ex, m) -> {
            realm(m.group(1), false);
            return loginForm(ex, null);
        });
        on("POST", oidc + "/auth", (ex, m) -> {
            Realm realm = realm(m.group(1), false);
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            Map<String, String> form = params(text(ex));
            if (!realm.clients.containsKey(q.get("client_id")) || q.get("redirect_uri") == null) {
                throw new Status(400, "invalid client_id or redirect_uri", null);
            }
            String userId = authenticate(realm, form.get("username"), form.get("password"));
            if (userId == null) {
                return loginForm(ex, "Invalid username or password.");
            }
            String code = UUID.randomUUID().toString();
            // Only S256 challenges are stored. A "plain" challenge is dropped, so its verifier is
            // never checked at the token endpoint, although Keycloak supports "plain" as well.
            String challenge = "S256".equals(q.get("code_challenge_method")) ? q.get("code_challenge") : null;
            CODES.put(code, new Code(m.group(1), userId, q.get("client_id"), q.get("redirect_uri"), q.get("nonce"),
                    q.getOrDefault("scope", "openid"), challenge));
            String target = q.get("redirect_uri") + (q.get("redirect_uri").contains("?") ? "&" : "?") + "code=" + enc(code)
                    + (q.get("state") != null ? "&state=" + enc(q.get("state")) : "");
            ex.getResponseHeaders().set("Location", target);
            throw new Status(302, null, null);
        });
        on("POST", oidc + "/token", (ex, m) -> token(ex, m.group(1), realm(m.group(1), false)));
        on("GET", oidc + "/certs", (ex, m) -> {
            RSAPublicKey pub = (RSAPublicKey) key.getPublic();
            ObjectNode jwks = JSON.createObjectNode();
            jwks.putArray("keys").addObject().put("kid", KID).put("kty", "RSA").put("alg", "RS256").put("use", "sig")
                    .put("n", B64.encodeToString(unsigned(pub.getModulus()))).put("e", B64.encodeToString(unsigned(pub.getPublicExponent())));
            return jwks;
        });
        on("GET", oidc + "/userinfo", (ex, m) -> {
            Token token = bearer(ex);
            if (token == null || !token.realm().equals(m.group(1))) {
                throw new Status(401, "invalid token", null);
            }
            return claims(realm(token.realm(), false), token.userId());
        });
    }

    static Object loginForm(HttpExchange ex, String error) {
        String page = "<!DOCTYPE html><html><head><title>Sign in</title></head><body><h1>Sign in</h1>"
                + (error != null ? "<p>" + error + "</p>" : "")
                + "<form method=\"post\" action=\"" + ex.getRequestURI().getRawPath() + "?"
                + html(ex.getRequestURI().getRawQuery()) + "\"><label>Username <input name=\"username\"></label>"
                + "<label>Password <input name=\"password\" type=\"password\"></label><button>Sign in</button></form></body></html>";
        return new Status(error != null ? 401 : 200, page, null);
    }

    static Object token(HttpExchange ex, String realmName, Realm realm) throws Exception {
        Map<String, String> form = params(text(ex));
        String clientId = form.get("client_id");
        String secret = form.get("client_secret");
        String basic = ex.getRequestHeaders().getFirst("Authorization");
        if (basic != null && basic.startsWith("Basic ")) {
            String[] pair = new String(Base64.getDecoder().decode(basic.substring(6)), StandardCharsets.UTF_8).split(":", 2);
            clientId = URLDecoder.decode(pair[0], StandardCharsets.UTF_8);
            secret = URLDecoder.decode(pair[1], StandardCharsets.UTF_8);
        }
        if (!realm.clients.containsKey(clientId)
                || (realm.secrets.get(clientId) != null && !realm.secrets.get(clientId).equals(secret))) {
            throw new Status(401, "invalid_client", null);
        }
        String userId;
        String scope = form.getOrDefault("scope", "");
        String nonce = null;
        switch (String.valueOf(form.get("grant_type"))) {
            case "authorization_code" -> {
                Code code = CODES.remove(String.valueOf(form.get("code")));
                if (code == null || !code.realm().equals(realmName) || !code.clientId().equals(clientId)
                        || !code.redirectUri().equals(form.get("redirect_uri"))
                        || (code.challenge() != null && !code.challenge().equals(B64.encodeToString(MessageDigest
                                .getInstance("SHA-256").digest(String.valueOf(form.get("code_verifier")).getBytes(StandardCharsets.US_ASCII)))))) {
                    throw new Status(400, "invalid_grant", null);
                }
                userId = code.userId();
                scope = code.scope();
                nonce = code.nonce();
            }
            case "password" -> {
                userId = authenticate(realm, form.get("username"), form.get("password"));
                if (userId == null) {
                    throw new Status(401, "invalid_grant", null);
                }
            }
            case "refresh_token" -> {
                Token old = TOKENS.get(String.valueOf(form.get("refresh_token")));
                if (old == null || !old.refresh() || !old.realm().equals(realmName) || !old.clientId().equals(clientId)) {
                    throw new Status(400, "invalid_grant", null);
                }
                userId = old.userId();
                scope = old.scope();
            }
            default -> throw new Status(400, "unsupported_grant_type", null);
        }
        // Access tokens here are random UUIDs that only this process can look up in TOKENS, while
        // Keycloak issues signed JWT access tokens that a resource server can verify on its own.
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        TOKENS.put(access, new Token(realmName, userId, clientId, scope, false));
        TOKENS.put(refresh, new Token(realmName, userId, clientId, scope, true));
        ObjectNode answer = JSON.createObjectNode().put("access_token", access).put("expires_in", 300)
                .put("refresh_expires_in", 1800).put("refresh_token", refresh).put("token_type", "Bearer").put("scope", scope);
        if (Arrays.asList(scope.split(" ")).contains("openid")) {
            long now = System.currentTimeMillis() / 1000;
            ObjectNode claims = claims(realm, userId).put("iss", issuer(ex, realm)).put("aud", clientId).put("azp", clientId)
                    .put("iat", now).put("exp", now + 300).put("auth_time", now);
            if (nonce != null) {
                claims.put("nonce", nonce);
            }
            answer.put("id_token", sign(claims));
        }
        return answer;
    }

    static ObjectNode claims(Realm realm, String userId) {
        ObjectNode user = realm.users.get(userId);
        ObjectNode claims = JSON.createObjectNode().put("sub", userId).put("preferred_username", user.path("username").asText());
        for (String[] field : new String[][]{{"email", "email"}, {"firstName", "given_name"}, {"lastName", "family_name"}}) {
            if (user.hasNonNull(field[0])) {
                claims.put(field[1], user.get(field[0]).asText());
            }
        }
        return claims;
    }

    /**
     * Matches on username only. Keycloak by default also accepts the email address at sign-in, and
     * it makes the user complete any pending required actions or temporary password first; none of
     * that is checked here.
     */
    static String authenticate(Realm realm, String username, String password) {
        for (ObjectNode user : realm.users.values()) {
            String id = user.get("id").asText();
            if (user.path("username").asText().equalsIgnoreCase(String.valueOf(username)) && user.path("enabled").asBoolean(true)
                    && password != null && password.equals(realm.passwords.get(id))) {
                return id;
            }
        }
        return null;
    }

    static String sign(ObjectNode claims) throws Exception {
        String header = B64.encodeToString(JSON.writeValueAsBytes(JSON.createObjectNode().put("alg", "RS256").put("typ", "JWT").put("kid", KID)));
        String body = header + "." + B64.encodeToString(JSON.writeValueAsBytes(claims));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(key.getPrivate());
        signature.update(body.getBytes(StandardCharsets.US_ASCII));
        return body + "." + B64.encodeToString(signature.sign());
    }

    // ---------------------------------------------------------------- admin REST API

    static void adminRoutes() {
        String r = "/admin/realms/([^/]+)";
        on("GET", "/admin/realms", (ex, m) -> {
            ArrayNode list = JSON.createArrayNode();
            REALMS.values().forEach(realm -> list.add(realm.rep));
            return list;
        });
        on("GET", r, (ex, m) -> realm(m.group(1), false).rep);
        on("PUT", r, (ex, m) -> {
            ObjectNode rep = realm(m.group(1), false).rep;
            body(ex).fields().forEachRemaining(e -> {
                // A "realm" key in the body is skipped, so a realm keeps its name. Keycloak
                // renames the realm when the posted name differs.
                if (!e.getValue().isNull() && !e.getKey().equals("id") && !e.getKey().equals("realm")) {
                    rep.set(e.getKey(), e.getValue());
                }
            });
            return null;
        });
        // No mail is sent, and the signed-in admin needs no email address. Keycloak sends a test
        // message to that admin's address and fails when it has none; here only the server's "220"
        // greeting on host:port is read.
        on("POST", r + "/testSMTPConnection", (ex, m) -> {
            realm(m.group(1), false);
            JsonNode smtp = body(ex);
            return smtpGreets(smtp.path("host").asText(""), smtp.path("port").asInt(25)) ? null
                    : new Status(500, "{\"errorMessage\":\"Failed to send email\"}", null);
        });
        on("GET", r + "/clients", (ex, m) -> {
            String clientId = params(ex.getRequestURI().getRawQuery()).get("clientId");
            ArrayNode list = JSON.createArrayNode();
            realm(m.group(1), false).clients.values().stream()
                    .filter(c -> clientId == null || c.get("clientId").asText().equals(clientId)).forEach(list::add);
            return list;
        });

        // groups
        on("GET", r + "/groups", (ex, m) -> {
            // Query parameters such as search, first and max are ignored, so every top-level group
            // comes back, unlike Keycloak, which filters and pages the list.
            Realm realm = realm(m.group(1), false);
            ArrayNode list = JSON.createArrayNode();
            realm.groups.keySet().stream().filter(id -> !realm.parents.containsKey(id)).forEach(id -> list.add(group(realm, id, true)));
            return list;
        });
        on("POST", r + "/groups", (ex, m) -> addGroup(ex, realm(m.group(1), false), null));
        on("GET", r + "/groups/([^/]+)", (ex, m) -> group(realm(m.group(1), false), groupId(m), true));
        on("PUT", r + "/groups/([^/]+)", (ex, m) -> {
            ObjectNode group = realm(m.group(1), false).groups.get(groupId(m));
            JsonNode body = body(ex);
            for (String field : new String[]{"name", "attributes"}) {
                if (body.hasNonNull(field)) {
                    group.set(field, body.get(field));
                }
            }
            return null;
        });
        on("DELETE", r + "/groups/([^/]+)", (ex, m) -> {
            Realm realm = realm(m.group(1), false);
            removeGroup(realm, groupId(m));
            return null;
        });
        on("POST", r + "/groups/([^/]+)/children", (ex, m) -> addGroup(ex, realm(m.group(1), false), groupId(m)));
        on("GET", r + "/groups/([^/]+)/members", (ex, m) -> {
            Realm realm = realm(m.group(1), false);
            String id = groupId(m);
            ArrayNode list = JSON.createArrayNode();
            realm.users.values().stream().filter(u -> realm.memberships.getOrDefault(u.get("id").asText(), Set.of()).contains(id))
                    .forEach(list::add);
            return list;
        });
        on("GET", r + "/groups/([^/]+)/role-mappings/realm", (ex, m) -> roleList(realm(m.group(1), false), mapped(realm(m.group(1), false), groupId(m))));
        on("POST", r + "/groups/([^/]+)/role-mappings/realm", (ex, m) -> mapRoles(ex, realm(m.group(1), false), groupId(m), true));
        on("DELETE", r + "/groups/([^/]+)/role-mappings/realm", (ex, m) -> mapRoles(ex, realm(m.group(1), false), groupId(m), false));
        on("GET", r + "/groups/([^/]+)/role-mappings/realm/available", (ex, m) -> {
            Realm realm = realm(m.group(1), false);
            Set<String> available = new LinkedHashSet<>(realm.roles.keySet());
            available.removeAll(mapped(realm, groupId(m)));
            return roleList(realm, available);
        });
        on("GET", r + "/groups/([^/]+)/role-mappings/realm/composite", (ex, m) -> {
            Realm realm = realm(m.group(1), false);
            Set<String> effective = new LinkedHashSet<>();
            for (String id = groupId(m); id != null; id = realm.parents.get(id)) {
                effective.addAll(mapped(realm, id));
            }
            return roleList(realm, effective);
        });

        // roles
        on("GET", r + "/roles", (ex, m) -> roleList(realm(m.group(1), false), realm(m.group(1), false).roles.keySet()));
        on("POST", r + "/roles", (ex, m) -> {
            Realm realm = realm(m.group(1), false);
            JsonNode body = body(ex);
            String name = body.path("name").asText("");
            if (name.isEmpty() || realm.roles.containsKey(name)) {
                throw new Status(name.isEmpty() ? 400 : 409, "{\"errorMessage\":\"Role with name " + name + " already exists\"}", null);
            }
            ObjectNode role = JSON.createObjectNode().put("id", UUID.randomUUID().toString()).put("name", name)
                    .put("description", body.path("description").asText(null)).put("composite", false).put("clientRole", false)
                    .put("containerId", realm.rep.get("id").asText());
            realm.roles.put(name, role);
            throw new Status(201, null, location(ex, name));
        });
        on("GET", r + "/roles/([^/]+)", (ex, m) -> role(realm(m.group(1), false), dec(m.group(2))));
        on("PUT", r + "/roles/([^/]+)", (ex, m) -> {
            Realm realm = realm(m.group(1), false);
            String name = dec(m.group(2));
            ObjectNode role = role(realm, name);
            JsonNode body = body(ex);
            if (body.hasNonNull("description")) {
                role.set("description", body.get("description"));
            }
            String newName = body.path("name").asText(name);
            if (!newName.equals(name)) {
                realm.roles.remove(name);
                realm.roles.put(newName, role.put("name", newName));
                realm.roleMappings.values().forEach(names -> {
                    if (names.remove(name)) {
                        names.add(newName);
                    }
                });
            }
            return null;
        });
        on("DELETE", r + "/roles/([^/]+)", (ex, m) -> {
            Realm realm = realm(m.group(1), false);
            String name = dec(m.group(2));
            role(realm, name);
            realm.roles.remove(name);
            realm.roleMappings.values().forEach(names -> names.remove(name));
            return null;
        });
        on("GET", r + "/roles/([^/]+)/users", (ex, m) -> {
            Realm realm = realm(m.group(1), false);
            String name = role(realm, dec(m.group(2))).get("name").asText();
            ArrayNode list = JSON.createArrayNode();
            realm.users.values().stream().filter(u -> mapped(realm, u.get("id").asText()).contains(name)).forEach(list::add);
            return list;
        });

        // users
        on("GET", r + "/users", (ex, m) -> {
            // Query parameters such as search, username, email, exact, first and max are ignored,
            // so the whole user list comes back for any lookup. Keycloak filters and pages by
            // them, so a client that searches by username must pick the right user itself.
            ArrayNode list = JSON.createArrayNode();
            realm(m.group(1), false).users.values().forEach(list::add);
            return list;
        });
        on("POST", r + "/users", (ex, m) -> {
            Realm realm = realm(m.group(1), false);
            ObjectNode body = (ObjectNode) body(ex);
            String username = body.path("username").asText("").toLowerCase();
            if (username.isEmpty() || realm.users.values().stream().anyMatch(u -> u.get("username").asText().equals(username))) {
                throw new Status(username.isEmpty() ? 400 : 409, "{\"errorMessage\":\"User exists with same username\"}", null);
            }
            // The rest of the posted representation is stored as it is. A "groups" or
            // "requiredActions" field is kept only as data, while Keycloak adds the new user to
            // the named groups and enforces the required actions at sign-in.
            String id = addUser(realm, body);
            for (JsonNode credential : body.path("credentials")) {
                // A credential's "temporary" flag is ignored here, and so is any password policy;
                // Keycloak makes a user with a temporary password set a new one at the next
                // sign-in.
                if ("password".equals(credential.path("type").asText("password"))) {
                    realm.passwords.put(id, credential.path("value").asText());
                }
            }
            throw new Status(201, null, location(ex, id));
        });
        on("GET", r + "/users/([^/]+)", (ex, m) -> user(realm(m.group(1), false), m.group(2)));
        on("PUT", r + "/users/([^/]+)", (ex, m) -> {
            ObjectNode user = user(realm(m.group(1), false), m.group(2));
            body(ex).fields().forEachRemaining(e -> {
                if (!e.getValue().isNull() && !Set.of("id", "username", "credentials").contains(e.getKey())) {
                    user.set(e.getKey(), e.getValue());
                }
            });
            return null;
        });
        on("DELETE", r + "/users/([^/]+)", (ex, m) -> {
            Realm realm = realm(m.group(1), false);
            String id = user(realm, m.group(2)).get("id").asText();
            realm.users.remove(id);
            realm.passwords.remove(id);
            realm.roleMappings.remove(id);
            realm.memberships.remove(id);
            return null;
        });
        on("PUT", r + "/users/([^/]+)/reset-password", (ex, m) -> {
            Realm realm = realm(m.group(1), false);
            String id = user(realm, m.group(2)).get("id").asText();
            // The "temporary" flag in the body is ignored here too, so the new password works at
            // once. Keycloak would require a change at the next sign-in when the flag is true.
            String value = body(ex).path("value").asText("");
            if (value.isEmpty()) {
                throw new Status(400, "{\"errorMessage\":\"missing password\"}", null);
            }
            realm.passwords.put(id, value);
            return null;
        });
        on("GET", r + "/users/([^/]+)/role-mappings", (ex, m) -> {
            Realm realm = realm(m.group(1), false);
            ObjectNode mappings = JSON.createObjectNode();
            mappings.set("realmMappings", roleList(realm, mapped(realm, user(realm, m.group(2)).get("id").asText())));
            return mappings;
        });
        on("POST", r + "/users/([^/]+)/role-mappings/realm", (ex, m) -> mapRoles(ex, realm(m.group(1), false), userId(m), true));
        on("DELETE", r + "/users/([^/]+)/role-mappings/realm", (ex, m) -> mapRoles(ex, realm(m.group(1), false), userId(m), false));
        on("GET", r + "/users/([^/]+)/groups", (ex, m) -> {
            Realm realm = realm(m.group(1), false);
            ArrayNode list = JSON.createArrayNode();
            realm.memberships.getOrDefault(user(realm, m.group(2)).get("id").asText(), Set.of())
                    .forEach(id -> list.add(group(realm, id, false)));
            return list;
        });
        on("PUT", r + "/users/([^/]+)/groups/([^/]+)", (ex, m) -> {
            Realm realm = realm(m.group(1), false);
            String id = user(realm, m.group(2)).get("id").asText();
            group(realm, m.group(3), false);
            realm.memberships.computeIfAbsent(id, k -> new LinkedHashSet<>()).add(m.group(3));
            return null;
        });
        on("DELETE", r + "/users/([^/]+)/groups/([^/]+)", (ex, m) -> {
            Realm realm = realm(m.group(1), false);
            realm.memberships.getOrDefault(user(realm, m.group(2)).get("id").asText(), new HashSet<>()).remove(m.group(3));
            return null;
        });
    }

    static Object addGroup(HttpExchange ex, Realm realm, String parent) throws Exception {
        if (parent != null) {
            group(realm, parent, false);
        }
        String name = body(ex).path("name").asText("");
        boolean taken = realm.groups.entrySet().stream().anyMatch(g -> g.getValue().get("name").asText().equals(name)
                && java.util.Objects.equals(realm.parents.get(g.getKey()), parent));
        if (name.isEmpty() || taken) {
            throw new Status(name.isEmpty() ? 400 : 409, "{\"errorMessage\":\"Top level group named '" + name + "' already exists.\"}", null);
        }
        String id = UUID.randomUUID().toString();
        realm.groups.put(id, JSON.createObjectNode().put("id", id).put("name", name));
        if (parent != null) {
            realm.parents.put(id, parent);
        }
        throw new Status(201, null, "http://" + ex.getRequestHeaders().getFirst("Host") + "/admin/realms/"
                + realm.rep.get("realm").asText() + "/groups/" + id);
    }

    static void removeGroup(Realm realm, String id) {
        group(realm, id, false);
        new ArrayList<>(realm.parents.entrySet()).stream().filter(e -> e.getValue().equals(id)).forEach(e -> removeGroup(realm, e.getKey()));
        realm.groups.remove(id);
        realm.parents.remove(id);
        realm.roleMappings.remove(id);
        realm.memberships.values().forEach(ids -> ids.remove(id));
    }

    /** A group as Keycloak shows it: id, name, path, attributes and (when asked) its subgroups. */
    static ObjectNode group(Realm realm, String id, boolean withSubGroups) {
        ObjectNode stored = realm.groups.get(id);
        if (stored == null) {
            throw new Status(404, "{\"error\":\"Could not find group by id\"}", null);
        }
        StringBuilder path = new StringBuilder();
        for (String at = id; at != null; at = realm.parents.get(at)) {
            path.insert(0, "/" + realm.groups.get(at).get("name").asText());
        }
        ObjectNode group = stored.deepCopy().put("path", path.toString());
        if (withSubGroups) {
            ArrayNode subGroups = group.putArray("subGroups");
            realm.parents.entrySet().stream().filter(e -> e.getValue().equals(id)).forEach(e -> subGroups.add(group(realm, e.getKey(), true)));
        }
        return group;
    }

    static Object mapRoles(HttpExchange ex, Realm realm, String holder, boolean add) throws Exception {
        Set<String> names = realm.roleMappings.computeIfAbsent(holder, k -> new LinkedHashSet<>());
        for (JsonNode role : body(ex)) {
            String name = role(realm, role.path("name").asText()).get("name").asText();
            if (add) {
                names.add(name);
            } else {
                names.remove(name);
            }
        }
        return null;
    }

    static Set<String> mapped(Realm realm, String holder) {
        return realm.roleMappings.getOrDefault(holder, Set.of());
    }

    static ArrayNode roleList(Realm realm, Set<String> names) {
        ArrayNode list = JSON.createArrayNode();
        names.forEach(name -> list.add(role(realm, name)));
        return list;
    }

    static ObjectNode role(Realm realm, String name) {
        ObjectNode role = realm.roles.get(name);
        if (role == null) {
            throw new Status(404, "{\"error\":\"Could not find role\"}", null);
        }
        return role;
    }

    static ObjectNode user(Realm realm, String id) {
        ObjectNode user = realm.users.get(id);
        if (user == null) {
            throw new Status(404, "{\"error\":\"User not found\"}", null);
        }
        return user;
    }

    static String groupId(Matcher m) {
        return m.group(2);
    }

    static String userId(Matcher m) {
        return m.group(2);
    }

    static String addUser(Realm realm, ObjectNode posted) {
        String id = UUID.randomUUID().toString();
        ObjectNode user = posted.deepCopy();
        user.remove("credentials");
        user.put("id", id).put("username", posted.path("username").asText().toLowerCase())
                .put("enabled", posted.path("enabled").asBoolean(true)).put("createdTimestamp", System.currentTimeMillis());
        realm.users.put(id, user);
        return id;
    }

    static void addClient(Realm realm, String clientId, String secret) {
        realm.clients.put(clientId, JSON.createObjectNode().put("id", UUID.randomUUID().toString()).put("clientId", clientId)
                .put("enabled", true).put("publicClient", secret == null).put("protocol", "openid-connect"));
        if (secret != null) {
            realm.secrets.put(clientId, secret);
        }
    }

    /** Whether an SMTP server answers on host:port with its "220" greeting. */
    static boolean smtpGreets(String host, int port) {
        if (host.isEmpty()) {
            return false;
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 3000);
            socket.setSoTimeout(3000);
            String greeting = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII)).readLine();
            socket.getOutputStream().write("QUIT\r\n".getBytes(StandardCharsets.US_ASCII));
            return greeting != null && greeting.startsWith("220");
        } catch (Exception e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static Realm realm(String name, boolean create) {
        Realm realm = REALMS.get(name);
        if (realm == null && create) {
            REALMS.put(name, realm = new Realm(name));
        }
        if (realm == null) {
            throw new Status(404, "{\"error\":\"Realm not found.\"}", null);
        }
        return realm;
    }

    static void on(String method, String regex, Handler handler) {
        ROUTES.add(new Route(method, Pattern.compile(regex), handler));
    }

    static synchronized void serve(HttpExchange ex) {
        try {
            int code = 404;
            byte[] out = "{\"error\":\"Not Found\"}".getBytes(StandardCharsets.UTF_8);
            String type = "application/json";
            try {
                String path = ex.getRequestURI().getPath();
                Route route = ROUTES.stream().filter(r -> r.method().equals(ex.getRequestMethod()) && r.path().matcher(path).matches())
                        .findFirst().orElse(null);
                if (route != null) {
                    if (path.startsWith("/admin/")) {
                        Token token = bearer(ex);
                        // Any non-refresh token issued in realm "master" opens the whole admin
                        // API, whatever user or client it belongs to. Keycloak also checks the
                        // user's admin roles and answers 403 when they are missing.
                        if (token == null || token.refresh() || !token.realm().equals("master")) {
                            throw new Status(401, "{\"error\":\"HTTP 401 Unauthorized\"}", null);
                        }
                    }
                    Matcher m = route.path().matcher(path);
                    m.matches();
                    Object answer = route.handler().handle(ex, m);
                    if (answer instanceof Status s) {
                        throw s;
                    }
                    code = answer == null ? 204 : 200;
                    out = answer == null ? new byte[0] : JSON.writeValueAsBytes(answer);
                }
            } catch (Status s) {
                code = s.code;
                out = s.getMessage() == null ? new byte[0] : s.getMessage().getBytes(StandardCharsets.UTF_8);
                type = s.getMessage() != null && s.getMessage().startsWith("<") ? "text/html; charset=utf-8" : "application/json";
                if (s.location != null) {
                    ex.getResponseHeaders().set("Location", s.location);
                }
            } catch (Exception e) {
                code = 500;
                out = JSON.createObjectNode().put("error", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
            }
            if (out.length > 0) {
                ex.getResponseHeaders().set("Content-Type", type);
            }
            ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            if (out.length > 0) {
                ex.getResponseBody().write(out);
            }
        } catch (Exception e) {
            System.err.println("Keycloak stand-in: " + e);
        } finally {
            ex.close();
        }
    }

    static Token bearer(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? TOKENS.get(header.substring(7)) : null;
    }

    static String issuer(HttpExchange ex, Realm realm) {
        return "http://" + ex.getRequestHeaders().getFirst("Host") + "/realms/" + realm.rep.get("realm").asText();
    }

    static String location(HttpExchange ex, String id) {
        return "http://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getRawPath() + "/" + enc(id);
    }

    static String text(HttpExchange ex) throws Exception {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static JsonNode body(HttpExchange ex) throws Exception {
        String text = text(ex);
        return text.isBlank() ? JSON.createObjectNode() : JSON.readTree(text);
    }

    static Map<String, String> params(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(dec(kv[0]), kv.length > 1 ? dec(kv[1]) : "");
            }
        }
        return params;
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    static byte[] unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        return bytes[0] == 0 ? Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
    }
}
