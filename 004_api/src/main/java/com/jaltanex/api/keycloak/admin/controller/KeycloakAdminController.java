/*
 * Spring WebFlux REST controller that exposes Keycloak administration under /auth-admin for
 * realms, clients, groups, roles, users, and their role and group mappings. Each handler calls the
 * injected Keycloak admin client as realm(name), then a resource, then a sub-resource. It either
 * wraps the result in Mono.just or returns an empty Mono or void. The client calls block and run
 * as soon as the handler is invoked, before anything subscribes to the Mono, so a Keycloak error
 * is thrown straight out of the handler. The only shared state is the keycloak client set in the
 * constructor. createUser chains user creation, password reset and a ROLE_USER mapping.
 * getAccessControlGroups uses getFlattenGroup to turn the group tree into one list.
 */
package com.jaltanex.api.keycloak.admin.controller;

import com.jaltanex.api.keycloak.admin.model.CreateUserVO;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;

import org.keycloak.admin.client.Keycloak;
import org.keycloak.admin.client.token.TokenManager;
import org.keycloak.representations.idm.ClientRepresentation;
import org.keycloak.representations.idm.CredentialRepresentation;
import org.keycloak.representations.idm.GroupRepresentation;
import org.keycloak.representations.idm.RealmRepresentation;
import org.keycloak.representations.idm.RoleRepresentation;
import org.keycloak.representations.idm.UserRepresentation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

/**
 * No mapping is declared at class level, so every path below is absolute and starts with
 * /auth-admin.
 */
@RestController
public class KeycloakAdminController {

    /**
     * Used only by configureSmtp, which logs the realm JSON and each SMTP entry at info level.
     */
    private static final Logger log = LoggerFactory.getLogger(KeycloakAdminController.class);

    /**
     * Admin client given once through the constructor and never reassigned; every handler reaches
     * Keycloak only through it.
     */
    private final Keycloak keycloak;

    /**
     * Wraps the client's own TokenManager instance, not a token string, so the response body is
     * whatever the JSON encoder produces from that object's getters.
     */
    @GetMapping("/auth-admin/token")
    @ResponseBody
    public Mono<TokenManager> getAuthToken(ServerWebExchange exchange) {
        return Mono.just(keycloak.tokenManager());
    }

    /**
     * The path ends with a slash, which tells this listing apart from the single-realm lookup that
     * shares the getRealms name.
     */
    @GetMapping("/auth-admin/realms/")
    @ResponseBody
    public Mono<List<RealmRepresentation>> getRealms(ServerWebExchange exchange) {
        return Mono.just(keycloak.realms().findAll());
    }

    /**
     * Overload of getRealms, selected by the extra realm path variable; it returns that realm's
     * full representation.
     */
    @GetMapping("/auth-admin/realms/{realm}")
    @ResponseBody
    public Mono<RealmRepresentation> getRealms(ServerWebExchange exchange, @PathVariable("realm") String realm) {
        return Mono.just(keycloak.realm(realm).toRepresentation());
    }

    /**
     * The body is passed unchanged to the realm update, and the empty Mono is returned only after
     * that blocking call has completed.
     */
    @PutMapping("/auth-admin/realms/{realm}")
    @ResponseBody
    public Mono<Void> updateRealm(ServerWebExchange exchange,
                                  @PathVariable("realm") String realm,
                                  @RequestBody RealmRepresentation realmRepresentation) {
        keycloak.realm(realm).update(realmRepresentation);
        return Mono.empty();
    }

    /**
     * Shares the realm path with updateRealm but uses POST, and it reads only the smtpServer map
     * from the body. The Response from the test call is closed at once to release it, and its
     * status is not read here.
     */
    @PostMapping("/auth-admin/realms/{realm}")
    @ResponseBody
    public Mono<Void> testSMTPConnection(ServerWebExchange exchange,
                                         @PathVariable("realm") String realm,
                                         @RequestBody RealmRepresentation realmRepresentation) {

        keycloak.realm(realm).testSMTPConnection(realmRepresentation.getSmtpServer()).close();

        return Mono.empty();
    }

    /**
     * Reads the realm, replaces its smtpServer map with the fixed values below, logs the result
     * and writes the whole realm back; the realm name is the only request input.
     */
    @PostMapping("/auth-admin/realms/smtp/{realm}")
    @ResponseBody
    public Mono<Void> configureSmtp(ServerWebExchange exchange, @PathVariable("realm") String realmName) {
        try {
            // The full current representation is loaded first, so the later update sends back
            // every existing setting with only smtpServer changed.
            RealmRepresentation realm = keycloak.realm(realmName).toRepresentation();

            // A new map is built and assigned, so any SMTP keys the realm already had and that are
            // not listed here are dropped, not merged.
            Map<String, String> smtpConfig = new HashMap<>();
            smtpConfig.put("host", "smtp.smtp.net");
            smtpConfig.put("port", "465");
            smtpConfig.put("from", "noreply@mail.example");
            smtpConfig.put("auth", "true");
            smtpConfig.put("ssl", "true");
            smtpConfig.put("user", "noreply@mail.example");
            smtpConfig.put("password", "");
            smtpConfig.put("starttls", "true");
            smtpConfig.put("replyToDisplayName", "[ Mailer ]");
            smtpConfig.put("replyTo", "noreply@mail.example");
            smtpConfig.put("envelopeFrom", "noreply@mail.example");
            smtpConfig.put("fromDisplayName", "[ Mailer ]");

            // Must happen before serialization and update so that both the log and Keycloak see
            // the new map.
            realm.setSmtpServer(smtpConfig);

            // A fresh ObjectMapper is created on each call, and INDENT_OUTPUT makes the realm log
            // as multi-line JSON instead of a single line.
            ObjectMapper mapper = new ObjectMapper();
            mapper.enable(SerializationFeature.INDENT_OUTPUT);
            String realmJson = mapper.writeValueAsString(realm);
            log.info("Realm 전체 설정 정보:\n{}", realmJson);
            // Logs each SMTP entry on its own line; HashMap iteration order is not the order of
            // the put calls above.
            smtpConfig.forEach((key, value) -> {
                log.info("smtpServer 설정 - {} = {}", key, value);
            });

            keycloak.realm(realmName).update(realm);
        } catch (Exception e) {
            // writeValueAsString throws a checked exception, which forces the try; the catch also
            // wraps any runtime failure from the Keycloak client, so every error reaches the
            // caller as a RuntimeException.
            throw new RuntimeException(e);
        }

        return Mono.empty();
    }

    @GetMapping("/auth-admin/realms/{realm}/clients")
    @ResponseBody
    public Mono<List<ClientRepresentation>> getClients(ServerWebExchange exchange, @PathVariable("realm") String realm) {
        // Returns every client in the realm with no filtering.
        return Mono.just(keycloak.realm(realm).clients().findAll());
    }

    @GetMapping("/auth-admin/realms/{realm}/client-id/{clientId}")
    @ResponseBody
    public Mono<List<ClientRepresentation>> getClient(ServerWebExchange exchange,
                                                      @PathVariable("realm") String realm,
                                                      @PathVariable("clientId") String clientId) {
        // The lookup matches the clientId attribute, not the internal id, and the client returns
        // the matches as a list.
        return Mono.just(keycloak.realm(realm).clients().findByClientId(clientId));
    }

    /* Groups */
    /**
     * 그룹 목록 조회 (최상위)
     *
     * @param exchange ServerWebExchange
     * @param realm String 대상 Realm 명
     * @return Mono
     */
    @GetMapping("/auth-admin/realms/{realm}/groups")
    @ResponseBody
    public Mono<List<GroupRepresentation>> getGroups(ServerWebExchange exchange,
                                                     @PathVariable("realm") String realm) {
        // Returns only the top-level list the client gives; getAccessControlGroups fetches each of
        // these again by id before walking their subGroups.
        return Mono.just(keycloak.realm(realm).groups().groups());
    }

    /**
     * 그룹 정보 조회
     *
     * @param exchange ServerWebExchange
     * @param realm String 대상 Realm 명
     * @param groupId String 대상 Group ID
     * @return Mono
     */
    @GetMapping("/auth-admin/realms/{realm}/groups/{group-id}")
    @ResponseBody
    public Mono<GroupRepresentation> getGroup(ServerWebExchange exchange,
                                              @PathVariable("realm") String realm,
                                              @PathVariable("group-id") String groupId) {
        // groupId here and in the other group handlers is Keycloak's internal group id, not the
        // group name or path.
        return Mono.just(keycloak.realm(realm).groups().group(groupId).toRepresentation());
    }

    /**
     * 그룹 수정
     *
     * @param exchange ServerWebExchange
     * @param realm String 대상 Realm 명
     * @param groupId String 대상 Group ID
     * @param groupRepresentation GroupRepresentation Group 객체
     */
    @PutMapping("/auth-admin/realms/{realm}/groups/{group-id}")
    @ResponseBody
    public void editGroup(ServerWebExchange exchange,
                          @PathVariable("realm") String realm,
                          @PathVariable("group-id") String groupId,
                          @RequestBody GroupRepresentation groupRepresentation) {
        // As a void handler, the response is sent empty once the blocking update returns; a
        // Keycloak error propagates as an exception.
        keycloak.realm(realm).groups().group(groupId).update(groupRepresentation);
    }

    /**
     * 그룹 삭제
     *
     * @param exchange ServerWebExchange
     * @param realm String 대상 Realm 명
     * @param groupId String 대상 Group ID
     */
    @DeleteMapping("/auth-admin/realms/{realm}/groups/{group-id}")
    public void deleteGroup(ServerWebExchange exchange,
                            @PathVariable("realm") String realm,
                            @PathVariable("group-id") String groupId) {
        // Deletes by internal id; nothing is returned to the caller.
        keycloak.realm(realm).groups().group(groupId).remove();
    }

    /**
     * 그룹 생성
     *
     * @param exchange ServerWebExchange
     * @param realm String 대상 Realm 명
     * @param groupRepresentation GroupRepresentation Group 객체
     */
    @PostMapping("/auth-admin/realms/{realms}/groups")
    public void createGroup(ServerWebExchange exchange,
                            @PathVariable("realms") String realm,
                            @RequestBody GroupRepresentation groupRepresentation) {
        // The path variable is named realms here, so the @PathVariable name has to match it. The
        // Response from add is closed immediately, so the new group's id is not passed back to the
        // caller.
        keycloak.realm(realm).groups().add(groupRepresentation).close();
    }

    /**
     * 하위 그룹 생성
     *
     * @param exchange ServerWebExchange
     * @param realm String 대상 Realm 명
     * @param groupId String 대상 Group ID
     * @param groupRepresentation GroupRepresentation Group 객체
     */
    @PostMapping("/auth-admin/realms/{realms}/groups/{group-id}/children")
    public void createChildGroup(ServerWebExchange exchange,
                                 @PathVariable("realms") String realm,
                                 @PathVariable("group-id") String groupId,
                                 @RequestBody GroupRepresentation groupRepresentation) {
        // Posts the body as a child of groupId, then closes the Response at once; the created
        // child's id is discarded just as in createGroup.
        keycloak.realm(realm).groups().group(groupId).subGroup(groupRepresentation).close();
    }

    /**
     * 그룹 권한 조회 (합성)
     *
     * @param realm String 대상 Realm 명
     * @param groupId String 대상 Group ID
     * @return Mono
     */
    @GetMapping("/auth-admin/realms/{realm}/groups/{group-id}/role-mappings/realm/composite")
    @ResponseBody
    public Mono<List<RoleRepresentation>> getComposite(@PathVariable("realm") String realm,
                                                       @PathVariable("group-id") String groupId,
                                                       ServerWebExchange exchange) {
        // listEffective also returns realm roles reached through composite roles, so it can be
        // longer than getAssignedRoles for the same group.
        return Mono.just(keycloak.realm(realm).groups().group(groupId).roles().realmLevel().listEffective());
    }

    /**
     * 그룹에 배정 가능한 권한 목록 조회
     *
     * @param realm String 대상 Realm 명
     * @param groupId String 대상 Group ID
     * @return Mono
     */
    @GetMapping("/auth-admin/realms/{realm}/groups/{group-id}/role-mappings/realm/available")
    @ResponseBody
    public Mono<List<RoleRepresentation>> getAvailableRoles(@PathVariable("realm") String realm,
                                                            @PathVariable("group-id") String groupId,
                                                            ServerWebExchange exchange) {
        // Lists realm roles that could still be mapped to the group; client-level roles are not
        // part of any of these realm-level calls.
        return Mono.just(keycloak.realm(realm).groups().group(groupId).roles().realmLevel().listAvailable());
    }

    /**
     * 그룹에 배정된 권한 목록 조회
     *
     * @param realm String 대상 Realm 명
     * @param groupId String 대상 Group ID
     * @return Mono
     */
    @GetMapping("/auth-admin/realms/{realm}/groups/{group-id}/role-mappings/realm")
    @ResponseBody
    public Mono<List<RoleRepresentation>> getAssignedRoles(@PathVariable("realm") String realm,
                                                           @PathVariable("group-id") String groupId,
                                                           ServerWebExchange exchange) {
        // listAll returns only the realm roles mapped directly to the group, without expanding
        // composites.
        return Mono.just(keycloak.realm(realm).groups().group(groupId).roles().realmLevel().listAll());
    }

    /**
     * 그룹에 권한 추가
     *
     * @param realm String 대상 Realm 명
     * @param groupId String 대상 Group ID
     * @param roleRepresentations List<RoleRepresentation> 추가할 권한 목록
     */
    @PostMapping("/auth-admin/realms/{realm}/groups/{group-id}/role-mappings/realm")
    public void addGroupRoles(@PathVariable("realm") String realm,
                              @PathVariable("group-id") String groupId,
                              @RequestBody List<RoleRepresentation> roleRepresentations,
                              ServerWebExchange exchange) {
        // Adds all roles in the body to the group in one call; client roles are untouched because
        // only realmLevel is used.
        keycloak.realm(realm).groups().group(groupId).roles().realmLevel().add(roleRepresentations);
    }

    /**
     * 그룹에서 권한 제거
     *
     * @param realm String 대상 Realm 명
     * @param groupId String 대상 Group ID
     * @param roleRepresentations List<RoleRepresentation> 제거할 권한 목록
     */
    @DeleteMapping("/auth-admin/realms/{realm}/groups/{group-id}/role-mappings/realm")
    public void deleteGroupRoles(@PathVariable("realm") String realm,
                                 @PathVariable("group-id") String groupId,
                                 @RequestBody List<RoleRepresentation> roleRepresentations,
                                 ServerWebExchange exchange) {
        // DELETE with a request body: the roles to unmap are read from the JSON list, not from the
        // path.
        keycloak.realm(realm).groups().group(groupId).roles().realmLevel().remove(roleRepresentations);
    }

    /**
     * 그룹에 속한 사용자 리스트 가져오기
     *
     * @param realm String 대상 Realm 명
     * @param groupId String 대상 Group ID
     * @param exchange ServerWebExchange
     * @return Mono
     */
    @GetMapping("/auth-admin/realms/{realm}/groups/{group-id}/members")
    @ResponseBody
    public Mono<List<UserRepresentation>> getGroupMembers(@PathVariable("realm") String realm,
                                                          @PathVariable("group-id") String groupId,
                                                          ServerWebExchange exchange) {
        // Wraps whatever list the client returns for the group's members; the representations are
        // user objects, not ids.
        return Mono.just(keycloak.realm(realm).groups().group(groupId).members());
    }
    /* Groups */

    @PostMapping("/auth-admin/realms/{realm}/role")
    public void createRole(@PathVariable("realm") String realm, @RequestBody RoleRepresentation roleRepresentation) {
        // Creates a realm-level role from the body; the singular /role path is the one used for
        // single-role operations below.
        keycloak.realm(realm).roles().create(roleRepresentation);
    }

    @GetMapping("/auth-admin/realms/{realm}/roles")
    @ResponseBody
    public Mono<List<RoleRepresentation>> getRoles(ServerWebExchange exchange, @PathVariable("realm") String realm) {
        // Passing false turns off brief representations, so each role comes back with its full
        // fields instead of a minimal summary.
        return Mono.just(keycloak.realm(realm).roles().list(false));
    }

    @GetMapping("/auth-admin/realms/{realm}/role/{role}")
    @ResponseBody
    public Mono<RoleRepresentation> getRole(ServerWebExchange exchange,
                                            @PathVariable("realm") String realm,
                                            @PathVariable("role") String role) {
        // Roles are addressed by name in these handlers, unlike groups and users, which are
        // addressed by internal id.
        return Mono.just(keycloak.realm(realm).roles().get(role).toRepresentation());
    }

    @GetMapping("/auth-admin/realms/{realm}/role/{role}/users")
    @ResponseBody
    public Mono<Set<UserRepresentation>> getUsersInRole(ServerWebExchange exchange,
                                                                          @PathVariable("realm") String realm,
                                                                          @PathVariable("role") String role) {
        // Returns the users holding this realm role as a Set, the type the client's call returns.
        return Mono.just(keycloak.realm(realm).roles().get(role).getRoleUserMembers());
    }

    @PutMapping("/auth-admin/realms/{realm}/role/{role}")
    public void updateRole(@PathVariable("realm") String realm,
                           @PathVariable("role") String role,
                           @RequestBody RoleRepresentation roleRepresentation) {
        // The role is found by the name in the path; the body holds the new values for that role.
        keycloak.realm(realm).roles().get(role).update(roleRepresentation);
    }

    @DeleteMapping("/auth-admin/realms/{realm}/role/{role}")
    public void removeRole(@PathVariable("realm") String realm,
                           @PathVariable("role") String role) {
        // Deletes the realm role named in the path.
        keycloak.realm(realm).roles().get(role).remove();
    }

    /* Users */
    @PostMapping("/auth-admin/realms/{realm}/user")
    @ResponseBody
    public Mono<Void> createUser(@PathVariable("realm") String realm, @RequestBody CreateUserVO createUserVO) {
        // The request body bundles the user to create and the credential to set; both are used in
        // the steps below.
        UserRepresentation userRepresentation = createUserVO.getUserRepresentation();
        CredentialRepresentation credentialRepresentation = createUserVO.getCredentialRepresentation();
        // The ROLE_USER realm role is fetched before the user is created, so if the lookup fails
        // (for example when the role does not exist) the handler throws and no user is created.
        List<RoleRepresentation> roleRepresentation = Collections.singletonList(keycloak.realm(realm).roles().get("ROLE_USER").toRepresentation());
        // Every user created here is forced to enabled, whatever the request body says.
        userRepresentation.setEnabled(true);

        // try-with-resources closes the creation Response even when the status check below throws.
        try(Response newUser = keycloak.realm(realm).users().create(userRepresentation)) {
            // Anything other than 201 stops the handler before the password and role steps; for
            // example, a duplicate username answered with 409 gives "User creation failed with
            // status 409".
            if (newUser.getStatus() != Response.Status.CREATED.getStatusCode()) {
                throw new IllegalStateException("User creation failed with status " + newUser.getStatus());
            }
            // the new user's id is the last path segment of the Location header
            String userId = newUser.getLocation().getPath().replaceAll(".*/([^/]+)$", "$1");
            // For a Location path such as /admin/realms/demo/users/abc-123, the regex keeps
            // abc-123. The two handlers are then called as plain methods and their returned Monos
            // are ignored, which works because each one does its work before returning. If either
            // step throws, the user already exists and the remaining steps do not run.
            resetPassword(realm, userId, credentialRepresentation);
            addMappingRoles(realm, userId, roleRepresentation);
        }

        // Returned only after creation, password reset and role mapping have all finished.
        return Mono.empty(); // Return an empty Mono
    }

    @PutMapping("/auth-admin/realms/{realm}/user/{user}/reset-password")
    public Mono<Void> resetPassword(@PathVariable("realm") String realm, @PathVariable("user") String user, @RequestBody CredentialRepresentation credentialRepresentation) {
        // The credential type is always overwritten with password; the value and any other fields
        // come from the body as sent.
        credentialRepresentation.setType(CredentialRepresentation.PASSWORD);
        keycloak.realm(realm).users().get(user).resetPassword(credentialRepresentation);

        return Mono.empty(); // Return an empty Mono
    }

    @GetMapping("/auth-admin/realms/{realm}/users")
    @ResponseBody
    public Mono<List<UserRepresentation>> getUsers(ServerWebExchange exchange, @PathVariable("realm") String realm) {
        // Returns the users list exactly as the client's no-argument list call gives it.
        return Mono.just(keycloak.realm(realm).users().list());
    }

    @GetMapping("/auth-admin/realms/{realm}/user/{user}")
    @ResponseBody
    public Mono<UserRepresentation> getUser(ServerWebExchange exchange,
                                            @PathVariable("realm") String realm,
                                            @PathVariable("user") String user) {
        // user is the internal user id, the same value createUser takes from the Location header,
        // not the username.
        return Mono.just(keycloak.realm(realm).users().get(user).toRepresentation());
    }

    @PutMapping("/auth-admin/realms/{realm}/user/{user}")
    public void updateUser(@PathVariable("realm") String realm,
                           @PathVariable("user") String user,
                           @RequestBody UserRepresentation userRepresentation) {
        // Sends the body as the new state of the user with that id.
        keycloak.realm(realm).users().get(user).update(userRepresentation);
    }

    @DeleteMapping("/auth-admin/realms/{realm}/user/{user}")
    public void removeUser(@PathVariable("realm") String realm,
                           @PathVariable("user") String user) {
        // Deletes the user with that id.
        keycloak.realm(realm).users().get(user).remove();
    }

    /**
     * 사용자에게 배정된 권한 목록 조회
     *
     * @param realm String 대상 Realm 명
     * @param user String 대상 사용자
     * @return Mono
     */
    @GetMapping("/auth-admin/realms/{realm}/user/{user}/role-mappings/realm")
    @ResponseBody
    public Mono<List<RoleRepresentation>> getRoleMappings(@PathVariable("realm") String realm,
                                                          @PathVariable("user") String user) {
        // getAll fetches realm and client mappings together, and only the realm part is returned,
        // so client role mappings are left out.
        return Mono.just(keycloak.realm(realm).users().get(user).roles().getAll().getRealmMappings());
    }

    /**
     * 사용자에게 권한 추가
     *
     * @param realm String 대상 Realm 명
     * @param user String 대상 사용자
     * @param rolesToAdd List<RoleRepresentation> 추가할 권한 목록
     * @return Mono
     */
    @PostMapping("/auth-admin/realms/{realm}/user/{user}/role-mappings/realm")
    public Mono<Void> addMappingRoles(@PathVariable("realm") String realm,
                                      @PathVariable("user") String user,
                                      @RequestBody List<RoleRepresentation> rolesToAdd) {
        // Also called directly by createUser with a one-element ROLE_USER list; here the list
        // comes from the JSON body.
        keycloak.realm(realm).users().get(user).roles().realmLevel().add(rolesToAdd);
        return Mono.empty(); // Return an empty Mono
    }

    /**
     * 사용자에게 권한 제거
     *
     * @param realm String 대상 Realm 명
     * @param user String 대상 사용자
     * @param rolesToRemove List<RoleRepresentation> 제거할 권한 목록
     * @return Mono
     */
    @DeleteMapping("/auth-admin/realms/{realm}/user/{user}/role-mappings/realm")
    public Mono<Void> deleteMappingRoles(@PathVariable("realm") String realm,
                                         @PathVariable("user") String user,
                                         @RequestBody List<RoleRepresentation> rolesToRemove) {
        // DELETE with a request body, like deleteGroupRoles; only the realm-level mappings named
        // in it are removed.
        keycloak.realm(realm).users().get(user).roles().realmLevel().remove(rolesToRemove);
        return Mono.empty();
    }

    /**
     * 사용자에게 속한 그룹 조회
     *
     * @param realm String 대상 Realm 명
     * @param user String 대상 사용자
     * @return Mono
     */
    @GetMapping("/auth-admin/realms/{realm}/user/{user}/groups")
    public Mono<List<GroupRepresentation>> getGroupMappings(@PathVariable("realm") String realm,
                                                       @PathVariable("user") String user) {
        // Returns the groups the client reports for this user id.
        return Mono.just(keycloak.realm(realm).users().get(user).groups());
    }

    /**
     * 사용자에 그룹 추가
     *
     * @param realm String 대상 Realm 명
     * @param user String 대상 사용자
     * @param groupId String 추가할 그룹 ID
     * @return Mono
     */
    @PutMapping("/auth-admin/realms/{realm}/user/{user}/groups/{group-id}")
    public Mono<Void> addMappingGroup(@PathVariable("realm") String realm,
                                      @PathVariable("user") String user,
                                      @PathVariable("group-id") String groupId) {
        // PUT to the group path; the group is chosen by its id, and nothing is returned.
        keycloak.realm(realm).users().get(user).joinGroup(groupId);
        return Mono.empty();
    }

    /**
     * 사용자에게 그룹 제거
     *
     * @param realm String 대상 Realm 명
     * @param user String 대상 사용자
     * @param groupId String 제거할 그룹 ID
     * @return Mono
     */
    @DeleteMapping("/auth-admin/realms/{realm}/user/{user}/groups/{group-id}")
    public Mono<Void> deleteMappingGroup(@PathVariable("realm") String realm,
                                      @PathVariable("user") String user,
                                      @PathVariable("group-id") String groupId) {
        // Removes the user from the group with the given id; the caller gets an empty reply.
        keycloak.realm(realm).users().get(user).leaveGroup(groupId);
        return Mono.empty();
    }
    /* Users */

    /* Access Control */
    @GetMapping("/auth-admin/realms/{realm}/access-control/users")
    @ResponseBody
    public Mono<List<UserRepresentation>> getAccessControlUsers(ServerWebExchange exchange, @PathVariable("realm") String realm) {
        List<UserRepresentation> users = keycloak.realm(realm).users().list().stream()
                .map(user -> keycloak.realm(realm).users().get(user.getId()).toRepresentation())
                .collect(Collectors.toList());

        return Mono.just(keycloak.realm(realm).users().list());
    }

    /**
     * 그룹 펼치기
     *
     * @param groupRepresentationList List
     * @param group GroupRepresentation Group 객체
     * @return List
     */
    public List<GroupRepresentation> getFlattenGroup(List<GroupRepresentation> groupRepresentationList, GroupRepresentation group) {
        // Depth-first pre-order walk: the group is appended before its children, so for A with
        // children B (which has child C) and D the list becomes A, B, C, D. The list passed in is
        // mutated and the same list is returned. A null or empty subGroups ends that branch, and
        // the recursion goes as deep as the tree.
        groupRepresentationList.add(group);
        if (group.getSubGroups() != null && !group.getSubGroups().isEmpty()) {
            group.getSubGroups().forEach(subGroup -> getFlattenGroup(groupRepresentationList, subGroup));
        }

        return groupRepresentationList;
    }

    /**
     * 접근 제어 그룹 목록 조회 (하위 그룹 포함)
     *
     * @param exchange ServerWebExchange
     * @param realm String 대상 Realm 명
     * @return Mono
     */
    @GetMapping("/auth-admin/realms/{realm}/access-control/groups")
    @ResponseBody
    public Mono<List<GroupRepresentation>> getAccessControlGroups(ServerWebExchange exchange, @PathVariable("realm") String realm) {
        // One accumulator is shared by all top-level groups, so each top-level group is followed
        // by all of its descendants before the next one starts.
        List<GroupRepresentation> groups = new ArrayList<>();
        keycloak.realm(realm).groups().groups().forEach(
                temp -> {
                    // Each top-level group is fetched again by id, one extra request per group,
                    // and the subGroups of that fetched representation drive the flattening.
                    GroupRepresentation group = keycloak.realm(realm).groups().group(temp.getId()).toRepresentation();
                    getFlattenGroup(groups, group);
                }
        );

        // The result also contains the subgroups, each nested group appearing as its own entry
        // after its parent.
        return Mono.just(groups);
    }
    /* Access Control */

    public KeycloakAdminController(final Keycloak keycloak) {
        // Constructor injection is the only place keycloak is set, which is what allows the field
        // to be final.
        this.keycloak = keycloak;
    }

}
