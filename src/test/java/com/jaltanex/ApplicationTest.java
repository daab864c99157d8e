/*
 * Smoke checks of the started program: it reports UP on the actuator health route, and the docs
 * route redirects on to the Swagger UI index page.
 */
package com.jaltanex;

import org.junit.jupiter.api.Test;

class ApplicationTest extends IntegrationTest {

    @Test
    void startsAndAnswersHealth() {
        client.get().uri("/actuator/health").exchange()
                .expectStatus().isOk()
                .expectBody().jsonPath("$.status").isEqualTo("UP");
    }

    @Test
    void docsRouteLeadsToTheDocsUi() {
        client.get().uri("/engine-fire-api/swagger-ui/").exchange()
                .expectStatus().is3xxRedirection()
                .expectHeader().valueMatches("Location", ".*/engine-fire-api/swagger-ui/.*index.html");
    }
}
