/*
 * Exercises the mapping routes that link an ALM server's issue statuses to states and states to
 * categories. Before each test the same two categories and two states are posted, since each post
 * replaces the whole set. Each test uses a random server id and posts status lists per project or
 * issue type, then reads the category for a server, scope and status id. The checks show that
 * reposting one scope replaces only that scope, and that a project key prefixing another leaves
 * the longer key alone. A project and an issue type sharing a value stay separate, and bad posts
 * change nothing.
 */
package com.jaltanex.api.mapping;

import com.jaltanex.IntegrationTest;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.test.web.reactive.server.WebTestClient;

class MappingControllerTest extends IntegrationTest {

    // states and categories are one shared set (each POST replaces it): every run posts the same one
    @BeforeEach
    void statesAndCategories() {
        ok("/mapping/category", List.of(Map.of("id", "cat-open", "name", "Open"), Map.of("id", "cat-done", "name", "Done")));
        ok("/mapping/state", List.of(Map.of("id", "st-open", "name", "열림", "categoryMappingId", "cat-open"),
                Map.of("id", "st-done", "name", "닫힘", "categoryMappingId", "cat-done")));
    }

    @Test
    void issueStatusesLeadToTheirCategoryAndRepostingAScopeReplacesOnlyIt() {
        String server = "srv-" + UUID.randomUUID();
        // Project P1 gets statuses 1 and 3, and P2 gets status 1, all on the same server.
        statuses(server, "P1", Map.of("id", "1", "name", "To Do", "armsStateMappingId", "st-open"),
                Map.of("id", "3", "name", "Closed", "armsStateMappingId", "st-done"));
        statuses(server, "P2", Map.of("id", "1", "name", "To Do", "armsStateMappingId", "st-open"));
        // Status 3 maps to st-done and st-done to cat-done, so the category read for it is "Done".
        category(server, "P1", "3").jsonPath("$.response.name").isEqualTo("Done");
        category(server, "P1", "1").jsonPath("$.response.id").isEqualTo("cat-open");

        // Reposting P1 with only status 5 drops P1's status 3 but leaves P2's status 1.
        statuses(server, "P1", Map.of("id", "5", "name", "Done", "armsStateMappingId", "st-done"));
        // An unmapped status still answers success true, only without a response field.
        category(server, "P1", "3").jsonPath("$.response").doesNotExist();
        category(server, "P1", "5").jsonPath("$.response.name").isEqualTo("Done");
        category(server, "P2", "1").jsonPath("$.response.name").isEqualTo("Open");

        // Status ids are built as server, project and status joined as "<server>-P1--5". After the
        // repost, P1's status 5 is listed and status 3 is gone.
        client.post().uri("/mapping/state-mapping-info").exchange().expectStatus().isOk().expectBody()
                .jsonPath("$.response.states[?(@.id == 'st-done')].categoryMappingId").isEqualTo("cat-done")
                .jsonPath("$.response.categories[?(@.id == 'cat-open')].name").isEqualTo("Open")
                .jsonPath("$.response.almIssueStatuses[?(@.id == '" + server + "-P1--5')].name").isEqualTo("Done")
                .jsonPath("$.response.almIssueStatuses[?(@.id == '" + server + "-P1--3')]").isEmpty();
    }

    @Test
    void repostingAProjectKeepsAProjectItsKeyPrefixesAndAPostWithoutStatusesDeletesNothing() {
        String server = "srv-" + UUID.randomUUID();
        statuses(server, "P1", Map.of("id", "1", "name", "To Do", "armsStateMappingId", "st-open"));
        // "P10" begins with "P1", so a delete by key prefix when P1 is reposted would also wipe
        // P10's statuses.
        statuses(server, "P10", Map.of("id", "1", "name", "To Do", "armsStateMappingId", "st-open"));
        statuses(server, "P1", Map.of("id", "3", "name", "Closed", "armsStateMappingId", "st-done"));
        category(server, "P10", "1").jsonPath("$.response.name").isEqualTo("Open");

        // A post without issueStatusDTOs fails with 5xx and leaves P1's status 3 in place.
        client.post().uri("/mapping/alm/issuestatus").bodyValue(Map.of("serverId", server, "projectKeyOrId", "P1"))
                .exchange().expectStatus().is5xxServerError();
        category(server, "P1", "3").jsonPath("$.response.name").isEqualTo("Done");
    }

    @Test
    void aProjectAndAnIssueTypeOfTheSameValueKeepTheirOwnStatuses() {
        String server = "srv-" + UUID.randomUUID();
        statuses(server, "10", Map.of("id", "1", "name", "To Do", "armsStateMappingId", "st-open"));
        // The same status id 1 goes to a different state under issue type 10 than under project
        // 10, and each read must return its own category.
        ok("/mapping/alm/issuestatus", Map.of("serverId", server, "issueTypeId", "10",
                "issueStatusDTOs", List.of(Map.of("id", "1", "name", "Closed", "armsStateMappingId", "st-done"))));
        category(server, "10", "1").jsonPath("$.response.name").isEqualTo("Open");
        client.get().uri("/mapping/category?serverId={s}&issueTypeId=10&issueStatusId=1", server).exchange()
                .expectBody().jsonPath("$.response.name").isEqualTo("Done");
    }

    @Test
    void aMissingBodyIsRefusedAndTheStatesStay() {
        // With a JSON content type and no body the state post is refused with 400, and the states
        // from the set-up are still there.
        client.post().uri("/mapping/state").header("Content-Type", "application/json").exchange().expectStatus().isBadRequest();
        client.post().uri("/mapping/state-mapping-info").exchange().expectBody()
                .jsonPath("$.response.states[?(@.id == 'st-open')].name").isEqualTo("열림");
    }

    @SafeVarargs
    private void statuses(String server, String project, Map<String, String>... statuses) {
        ok("/mapping/alm/issuestatus", Map.of("serverId", server, "projectKeyOrId", project, "issueStatusDTOs", List.of(statuses)));
    }

    private WebTestClient.BodyContentSpec category(String server, String project, String status) {
        // The read takes projectKey while the post takes projectKeyOrId. Every read must answer
        // 200 with success true, and the body is returned for further checks.
        return client.get().uri("/mapping/category?serverId={s}&projectKey={p}&issueStatusId={i}", server, project, status)
                .exchange().expectStatus().isOk().expectBody().jsonPath("$.success").isEqualTo(true);
    }

    private void ok(String uri, Object body) {
        // Every post made through here must answer 200 with the response "OK".
        client.post().uri(uri).bodyValue(body).exchange().expectStatus().isOk().expectBody().jsonPath("$.response").isEqualTo("OK");
    }
}
