/*
 * Checks the recommended-card routes end to end under one signed-in session. First the list must
 * hold the three seeded questions at sort orders 1 to 3. Then one card is created, read by the
 * cardId the POST returned, updated and found last in the list. Finally it is deleted, after which
 * reading or updating it answers 404. Every call carries the same SESSION cookie, so the sign-in
 * has to come first.
 */
package com.jaltanex.api.aichat;

import com.jaltanex.IntegrationTest;
import com.jaltanex.api.SignIn;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.keycloak.admin.client.Keycloak;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

class RecommendedCardControllerTest extends IntegrationTest {

    private static final String CARDS = "/auth-user/api/aichat/recommended-cards";

    @Autowired
    private Keycloak keycloak;
    @Value("${keycloak.realm}")
    private String realm;

    @Test
    void theSeededCardsExistAndCardsCanBeAddedChangedAndRemoved() {
        // One sign-in serves the whole test, and every later request reuses this session id as its
        // SESSION cookie.
        String session = SignIn.session(client, keycloak, realm);
        // A filter path yields a list, and Spring unwraps it only when it holds exactly one
        // element, so each seeded question must appear exactly once.
        client.get().uri(CARDS).cookie("SESSION", session).exchange().expectStatus().isOk().expectBody()
                .jsonPath("$[?(@.question == 'Time을 분석해줘')].sortOrder").isEqualTo(1)
                .jsonPath("$[?(@.question == 'Scope을 분석해줘')].sortOrder").isEqualTo(2)
                .jsonPath("$[?(@.question == 'Resource를 분석해줘')].sortOrder").isEqualTo(3);

        // The POST sends no sortOrder, and the test reads cardId and sortOrder back from the
        // response map.
        Map<?, ?> card = client.post().uri(CARDS).cookie("SESSION", session).bodyValue(Map.of("question", "Cost?", "description", "d"))
                .exchange().expectStatus().isOk().expectBody(Map.class).returnResult().getResponseBody();
        String path = CARDS + "/" + card.get("cardId");
        // The sortOrder read back must equal the one the POST answered with, whatever value the
        // server assigned.
        client.get().uri(path).cookie("SESSION", session).exchange().expectBody()
                .jsonPath("$.question").isEqualTo("Cost?")
                .jsonPath("$.sortOrder").isEqualTo(card.get("sortOrder"));
        // After the update to 9, above the seeded 1 to 3, the card is expected at $[-1], so the
        // list comes back in ascending sortOrder.
        client.put().uri(path).cookie("SESSION", session).bodyValue(Map.of("question", "Cost!", "sortOrder", 9))
                .exchange().expectStatus().isOk();
        client.get().uri(CARDS).cookie("SESSION", session).exchange().expectBody()
                .jsonPath("$[-1].question").isEqualTo("Cost!");

        // removed again: the start-up seeding keeps the hash only while it holds exactly the three cards
        client.delete().uri(path).cookie("SESSION", session).exchange().expectStatus().isOk();
        client.get().uri(path).cookie("SESSION", session).exchange().expectStatus().isNotFound();
        // A PUT on the deleted id must answer 404 too, so an update never recreates a missing
        // card.
        client.put().uri(path).cookie("SESSION", session).bodyValue(Map.of("question", "x")).exchange().expectStatus().isNotFound();
    }
}
