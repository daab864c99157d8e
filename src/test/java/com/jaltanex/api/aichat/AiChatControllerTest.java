/*
 * Signs in through Keycloak before each test and sends that session cookie on every call to the
 * chat routes under CHAT. The tests check rooms, messages, documents and the last selection as the
 * routes return them. They also read the same data directly through AiChatService and
 * RedisFramework, where room info sits in a hash under "ai:chat:room:" plus the room id. Rooms of
 * another user are made with the service, so their owner differs from the signed-in user.
 */
package com.jaltanex.api.aichat;

import static org.assertj.core.api.Assertions.assertThat;

import com.jaltanex.IntegrationTest;
import com.jaltanex.api.SignIn;
import com.jaltanex.api.aichat.service.AiChatService;
import com.jaltanex.api.util.redisrepo.RedisFramework;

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

class AiChatControllerTest extends IntegrationTest {

    private static final String CHAT = "/auth-user/api/aichat";

    @Autowired
    private Keycloak keycloak;
    @Autowired
    private AiChatService aiChatService;
    @Autowired
    private RedisFramework redisFramework;
    @Value("${keycloak.realm}")
    private String realm;
    /**
     * A fresh session cookie for each test, set by signIn.
     */
    private String session;

    @BeforeEach
    void signIn() {
        session = SignIn.session(client, keycloak, realm);
    }

    @Test
    void aSignedInUserKeepsRoomsMessagesAndDocuments() {
        // Creating a room answers its roomId. The patch replaces the service and version ids, so
        // the listing shows 22 and only version 7.
        String roomId = call(HttpMethod.POST, "/rooms", Map.of("title", "Plan", "pdServiceId", "11", "pdServiceVersionIds", List.of("1", "2")))
                .expectStatus().isOk().expectBody(Map.class).returnResult().getResponseBody().get("roomId").toString();
        call(HttpMethod.PATCH, "/rooms/" + roomId, Map.of("pdServiceId", "22", "pdServiceVersionIds", List.of("7"))).expectStatus().isOk();
        // The new room comes first in the listing, and its owner is stored as the lowercased
        // username.
        call(HttpMethod.GET, "/rooms", null).expectStatus().isOk().expectBody()
                .jsonPath("$[0].roomId").isEqualTo(roomId)
                .jsonPath("$[0].userId").isEqualTo(SignIn.USERNAME.toLowerCase())
                .jsonPath("$[0].pdServiceId").isEqualTo("22")
                .jsonPath("$[0].pdServiceVersionIds[0]").isEqualTo("7");

        call(HttpMethod.POST, "/rooms/" + roomId + "/messages", Map.of("role", "user", "content", "How is the plan?"))
                .expectStatus().isOk().expectBody().jsonPath("$.messageId").isNotEmpty();
        call(HttpMethod.POST, "/rooms/" + roomId + "/messages", Map.of("role", "assistant", "content", "draft")).expectStatus().isOk();
        // Replaces the content of the latest assistant message, so "draft" becomes "On track" and
        // the room still holds two messages.
        call(HttpMethod.PUT, "/rooms/" + roomId + "/messages/last-assistant", Map.of("content", "On track")).expectStatus().isOk();
        call(HttpMethod.GET, "/rooms/" + roomId + "/messages", null).expectStatus().isOk().expectBody()
                .jsonPath("$.length()").isEqualTo(2)
                .jsonPath("$[0].content").isEqualTo("How is the plan?")
                .jsonPath("$[1].role").isEqualTo("assistant")
                .jsonPath("$[1].content").isEqualTo("On track");

        // No ragDocs are sent, and they read back as an empty list beside the saved wiki docs.
        call(HttpMethod.POST, "/rooms/" + roomId + "/rag-docs", Map.of("wikiDocs", List.of(Map.of("title", "w1")), "keyword", "plan",
                "checkedWikiIndexList", List.of(0))).expectStatus().isOk();
        call(HttpMethod.GET, "/rooms/" + roomId + "/rag-docs", null).expectBody()
                .jsonPath("$.wikiDocs[0].title").isEqualTo("w1")
                .jsonPath("$.ragDocs.length()").isEqualTo(0)
                .jsonPath("$.keyword").isEqualTo("plan")
                .jsonPath("$.checkedWikiIndexList[0]").isEqualTo(0);

        // Delete answers 204. Afterwards the routes refuse the room's messages, the service finds
        // none, and the room is gone from the listing.
        call(HttpMethod.DELETE, "/rooms/" + roomId, null).expectStatus().isNoContent();
        // a deleted room is no longer the user's: its messages are refused, and gone
        call(HttpMethod.GET, "/rooms/" + roomId + "/messages", null).expectStatus().isForbidden();
        assertThat(aiChatService.findMessageByRoomId(roomId)).isEmpty();
        call(HttpMethod.GET, "/rooms", null).expectBody().jsonPath("$[?(@.roomId == '" + roomId + "')]").isEmpty();
    }

    @Test
    void anotherUsersRoomIsNeitherReadNorChanged() {
        // The owner id is random and never the signed-in user, and the version ids are null.
        String roomId = aiChatService.createRoom("other-" + UUID.randomUUID(), "Theirs", "11", null).getRoomId();
        aiChatService.saveMessage(roomId, "user", "their question");

        // Every route refuses with 403, whether it reads, writes or deletes.
        call(HttpMethod.GET, "/rooms/" + roomId + "/messages", null).expectStatus().isForbidden();
        call(HttpMethod.GET, "/rooms/" + roomId + "/rag-docs", null).expectStatus().isForbidden();
        call(HttpMethod.POST, "/rooms/" + roomId + "/messages", Map.of("role", "user", "content", "mine")).expectStatus().isForbidden();
        call(HttpMethod.PUT, "/rooms/" + roomId + "/messages/last-assistant", Map.of("content", "mine")).expectStatus().isForbidden();
        call(HttpMethod.PATCH, "/rooms/" + roomId, Map.of("pdServiceId", "22")).expectStatus().isForbidden();
        call(HttpMethod.POST, "/rooms/" + roomId + "/rag-docs", Map.of("keyword", "mine")).expectStatus().isForbidden();
        call(HttpMethod.DELETE, "/rooms/" + roomId, null).expectStatus().isForbidden();

        // None of the refused calls changed anything: the one message, pdServiceId 11 in the room
        // hash, and the still null rag docs.
        assertThat(aiChatService.findMessageByRoomId(roomId)).extracting("content").containsExactly("their question");
        assertThat(redisFramework.hash().get("ai:chat:room:" + roomId, "pdServiceId")).isEqualTo("11");
        assertThat(aiChatService.findRagDocs(roomId)).isNull();
    }

    @Test
    void aRoomWhoseInfoExpiredIsNotListedAgainAfterAMessage() {
        // Deleting the room hash afterwards makes the room's info look expired.
        String roomId = call(HttpMethod.POST, "/rooms", Map.of("title", "Old")).expectStatus().isOk()
                .expectBody(Map.class).returnResult().getResponseBody().get("roomId").toString();
        redisFramework.delete("ai:chat:room:" + roomId);

        // Posting a message and patching still answer OK, but neither brings the hash back. As a
        // result no listed room comes without a roomId.
        call(HttpMethod.POST, "/rooms/" + roomId + "/messages", Map.of("role", "user", "content", "still here?")).expectStatus().isOk();
        call(HttpMethod.PATCH, "/rooms/" + roomId, Map.of("pdServiceId", "22")).expectStatus().isOk();
        assertThat(redisFramework.hash().getAll("ai:chat:room:" + roomId)).isEmpty();
        List<Map<String, Object>> rooms = call(HttpMethod.GET, "/rooms", null).expectStatus().isOk()
                .expectBody(new ParameterizedTypeReference<List<Map<String, Object>>>() { }).returnResult().getResponseBody();
        assertThat(rooms).allSatisfy(room -> assertThat(room.get("roomId")).isNotNull());
    }

    @Test
    void cardContextAndLastSelection() {
        // The card context includes a card with this question.
        call(HttpMethod.GET, "/cards/context", null).expectStatus().isOk().expectBody()
                .jsonPath("$[?(@.question == 'Time을 분석해줘')]").isNotEmpty();

        // The selection is saved, read back and deleted. Once deleted, the read has no
        // pdServiceId.
        call(HttpMethod.POST, "/last-selection", Map.of("pdServiceId", "5", "pdServiceVersionIds", List.of("a", "b"))).expectStatus().isOk();
        call(HttpMethod.GET, "/last-selection", null).expectBody()
                .jsonPath("$.pdServiceId").isEqualTo("5")
                .jsonPath("$.pdServiceVersionIds[1]").isEqualTo("b");
        call(HttpMethod.DELETE, "/last-selection", null).expectStatus().isNoContent();
        call(HttpMethod.GET, "/last-selection", null).expectBody().jsonPath("$.pdServiceId").doesNotExist();
    }

    @Test
    void withoutSignInTheUserRoutesAreRefused() {
        // Without the session cookie the route redirects to the Keycloak sign-in instead of
        // answering.
        client.get().uri(CHAT + "/rooms").exchange()
                .expectStatus().isFound().expectHeader().valueEquals("Location", "/oauth2/authorization/keycloak");
    }

    /**
     * Attaches the session cookie and sends a body only when one is given. GET and DELETE calls
     * pass null.
     */
    private WebTestClient.ResponseSpec call(HttpMethod method, String path, Object body) {
        WebTestClient.RequestBodySpec request = client.method(method).uri(CHAT + path).cookie("SESSION", session);
        return (body != null ? request.bodyValue(body) : request).exchange();
    }
}
