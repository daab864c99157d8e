/*
 * Saves one set of issues into the jiraissue index once for the class. It then calls the /engine
 * requirement routes through the shared web client, and two RequirementService methods directly,
 * and checks the keys, counts and trees that come back. Every test reads the same documents, so
 * each expected result is traced from the dates, versions and links set in saveIssues. Only the
 * withdrawal test changes data, and it touches only P-8, the one issue in version va3, so the
 * other tests hold in any order.
 */
package com.jaltanex.api.requirement;

import static org.assertj.core.api.Assertions.assertThat;

import com.jaltanex.IntegrationTest;
import com.jaltanex.api.analysis.time.model.dto.TimeAggrDTO;
import com.jaltanex.api.issue.almapi.model.entity.AlmIssueEntity;
import com.jaltanex.api.requirement.service.RequirementService;
import com.jaltanex.api.util.model.dto.PdServiceAndIsReqDTO;
import com.jaltanex.egovframework.javaservice.esframework.esquery.SimpleQuery;
import com.jaltanex.egovframework.javaservice.esframework.repository.common.EsCommonRepositoryWrapper;

import java.io.IOException;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.opensearch.action.admin.indices.refresh.RefreshRequest;
import org.opensearch.client.RequestOptions;
import org.opensearch.client.RestHighLevelClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.test.web.reactive.server.WebTestClient.RequestHeadersSpec;

/**
 * The /engine requirement routes over issues saved through the program's issue repository: two
 * products (A and B, ids unique per run), requirement issues, subtasks two levels deep, an issue of
 * B linked to two requirements of A, and soft-deleted issues.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class RequirementControllerTest extends IntegrationTest {

    @Autowired
    private EsCommonRepositoryWrapper<AlmIssueEntity> issues;
    @Autowired
    private RequirementService requirementService;
    @Autowired
    private RestHighLevelClient opensearch;

    /**
     * Product A's id comes from the clock, so issues left in the index by earlier runs never match
     * this run's product or version filters; every other id is an offset from it.
     */
    private final long a = System.nanoTime();
    private final long b = a + 1;
    private final long va1 = a + 11, va2 = a + 12, va3 = a + 13, vb1 = a + 21;
    private final String server = "srv" + a;
    /**
     * B-1's id, written in the server_project_key form that the linkedIssues values below also
     * take.
     */
    private final String l1 = server + "_B_B-1";

    /**
     * The project key is the key's first letter, and any issue with an upper key gets parentReqKey
     * P-1, even B-2 under B-1; generateId runs before return so each entity carries its id into
     * saveAll.
     */
    private AlmIssueEntity issue(String key, Boolean isReq, long pdServiceId, List<Long> versions, Long cReqLink, String upperKey,
                                 String account, String updated, String overall) {
        AlmIssueEntity issue = AlmIssueEntity.builder().jira_server_id(server).key(key).isReq(isReq).summary("summary " + key)
                .project(AlmIssueEntity.Project.builder().key(key.substring(0, 1)).build())
                .pdServiceId(pdServiceId).pdServiceVersions(versions).cReqLink(cReqLink)
                .upperKey(upperKey).parentReqKey(upperKey == null ? null : "P-1")
                .assignee(AlmIssueEntity.Assignee.builder().accountId(account).displayName("name " + account).build())
                .updated(day(updated)).overallUpdatedDate(day(overall)).build();
        issue.generateId();
        return issue;
    }

    /**
     * Pins each date to 01:00 UTC, so day("2025-03-10") is 2025-03-10T01:00:00Z; the range test
     * below depends on this hour.
     */
    private static Date day(String date) {
        return Date.from(Instant.parse(date + "T01:00:00Z"));
    }

    private AlmIssueEntity linked(AlmIssueEntity issue, List<Long> pdServiceIds, List<Long> versions, String... linkedIssues) {
        issue.setLinkedIssuePdServiceIds(pdServiceIds);
        issue.setLinkedIssuePdServiceVersions(versions);
        issue.setLinkedIssues(Arrays.asList(linkedIssues));
        return issue;
    }

    /**
     * Non-static only because one instance serves all tests, which lets it read a, b and server.
     * P-1, Q-1 and P-5 are live requirements, P-2 and P-3 are subtasks two levels under P-1, P-9
     * and P-8 are deleted, and B-1 links to P-1 and P-5. Only Q-1 and P-2 are resolved.
     */
    @BeforeAll
    void saveIssues() throws IOException {
        List<Long> inA = List.of(a);
        AlmIssueEntity q1 = issue("Q-1", true, a, List.of(va1, va2), 100L, null, "acc-b", "2025-03-05", "2025-03-05");
        q1.setResolutiondate(day("2025-03-06"));
        AlmIssueEntity s1 = linked(issue("P-2", false, a, List.of(va1), 100L, "P-1", "acc-b", "2025-03-11", "2025-03-11"), inA, List.of(va1));
        s1.setResolutiondate(day("2025-03-11"));
        AlmIssueEntity d1 = issue("P-9", true, a, List.of(va1), 300L, null, "acc-c", "2025-03-01", "2025-03-01");
        d1.setDeletedDate(day("2025-03-02"));
        AlmIssueEntity d2 = issue("P-8", true, a, List.of(va3), 400L, null, "acc-c", "2025-03-01", "2025-03-01");
        d2.setDeletedDate(day("2025-03-02"));
        issues.saveAll(List.of(
                linked(issue("P-1", true, a, List.of(va1), 100L, null, "acc-a", "2025-03-10", "2025-03-20"), inA, List.of(va1), l1),
                q1, s1, d1, d2,
                linked(issue("P-5", true, a, List.of(va2), 200L, null, "acc-a", "2025-03-12", "2025-03-12"), inA, List.of(va2), l1),
                linked(issue("P-3", false, a, List.of(va1), 100L, "P-2", "acc-a", "2025-03-09", "2025-03-09"), inA, List.of(va1)),
                linked(issue("B-1", true, b, List.of(vb1), 900L, null, "acc-d", "2025-03-15", "2025-03-15"), List.of(b, a),
                        List.of(vb1, va1, va2), server + "_P_P-1", server + "_P_P-5"),
                issue("B-2", false, b, List.of(vb1), 900L, "B-1", "acc-d", "2025-03-16", "2025-03-16")));
        // Without a refresh the saved documents may not be searchable yet when the first test
        // runs.
        refresh();
    }

    private void refresh() throws IOException {
        opensearch.indices().refresh(new RefreshRequest("jiraissue"), RequestOptions.DEFAULT);
    }

    /**
     * Map.of rejects null values, so isReq is put separately; null asks for requirement and
     * non-requirement issues alike.
     */
    private Map<String, Object> product(Boolean isReq, Long... versions) {
        Map<String, Object> product = new HashMap<>(Map.of("pdServiceId", a, "pdServiceVersions", List.of(versions)));
        product.put("isReq", isReq);
        return product;
    }

    private List<Map<String, Object>> post(String uri, Object body) {
        return list(client.post().uri(uri).bodyValue(body));
    }

    private List<Map<String, Object>> list(RequestHeadersSpec<?> request) {
        return request.exchange().expectStatus().isOk()
                .expectBody(new ParameterizedTypeReference<List<Map<String, Object>>>() {}).returnResult().getResponseBody();
    }

    private static List<Object> keys(List<Map<String, Object>> issues) {
        return issues.stream().map(issue -> issue.get("key")).toList();
    }

    /**
     * Prints a node as key(isReqName) and then its children in brackets, recursing, e.g.
     * P-1(P-1)[P-2(P-1)[P-3(P-1)], ...]; a null or empty children list prints no brackets.
     */
    @SuppressWarnings("unchecked")
    private static String node(Map<String, Object> node) {
        List<Map<String, Object>> children = (List<Map<String, Object>>) node.get("children");
        String text = ((Map<String, Object>) node.get("almIssue")).get("key") + "(" + node.get("isReqName") + ")";
        return children == null || children.isEmpty() ? text
                : text + children.stream().map(RequirementControllerTest::node).toList();
    }

    @Test
    void reqAssigneesListsEachRequirementsAssignee() {
        // P-9 is also in va1 but deleted, and subtasks are not requirements, so three rows remain.
        List<Map<String, Object>> rows = post("/engine/jira/dashboard/req-assignees", Map.of("pdServiceAndIsReq", product(true, va1, va2)));
        assertThat(rows).extracting(r -> r.get("reqKey") + "/" + r.get("assigneeKey") + "/" + r.get("displayNameKey") + "/" + r.get("reqLinkKey") + "/" + r.get("isReq"))
                .containsExactlyInAnyOrder("P-1/acc-a/name acc-a/100/true", "Q-1/acc-b/name acc-b/100/true", "P-5/acc-a/name acc-a/200/true");
    }

    @Test
    void reqIssuesCreatedTogetherAreTheRequirementIssuesOfOneRequirement() {
        // P-2 and P-3 share cReqLink 100 but are not requirements; the versions travel as one
        // comma-joined parameter.
        assertThat(keys(list(client.get().uri("/engine/reqStatus/reqIssues-created-together?pdServiceId={a}&pdServiceVersions={v}&cReqLink=100",
                a, va1 + "," + va2)))).containsExactlyInAnyOrder("P-1", "Q-1");
        // all three query parameters are required
        client.get().uri("/engine/reqStatus/reqIssues-created-together?pdServiceId={a}&pdServiceVersions={v}", a, va1)
                .exchange().expectStatus().isBadRequest();
    }

    @Test
    void deletedIssuesAreListedOnlyThereAndAWithdrawalRestoresThem() throws IOException {
        String deleted = "/engine/reqStatus/deletedIssueList?pdServiceLink={a}&pdServiceVersionLinks={v}";
        // Each deleted issue is listed only under its own version, and va3 holds no live issue, so
        // its product list is empty.
        assertThat(keys(list(client.get().uri(deleted, a, va1)))).containsExactly("P-9");
        List<Map<String, Object>> p8 = list(client.get().uri(deleted, a, va3));
        assertThat(keys(p8)).containsExactly("P-8");
        assertThat(post("/engine/reqStatus/issue-list-by-pd", Map.of("pdServiceAndIsReq", product(true, va3)))).isEmpty();

        // The second row names only P-1's id; P-1 was never deleted, and the count expected is 1.
        client.put().uri("/engine/reqStatus/deleteWithdrawal").bodyValue(List.of(p8.get(0), Map.of("recentId", server + "_P_P-1")))
                .exchange().expectStatus().isOk().expectBody(Integer.class).isEqualTo(1);
        refresh();
        assertThat(list(client.get().uri(deleted, a, va3))).isEmpty();
        assertThat(keys(post("/engine/reqStatus/issue-list-by-pd", Map.of("pdServiceAndIsReq", product(true, va3))))).containsExactly("P-8");
    }

    @Test
    void resolutionCountsIssuesPerRequirementAndOnlyResolvedOnesWhenAsked() {
        // With isReq null every live issue of product A in va1 or va2 counts: P-1, Q-1, P-2 and
        // P-3 under 100, P-5 under 200. B-1 belongs to product B.
        Map<String, Object> body = Map.of("pdServiceAndIsReq", product(null, va1, va2));
        assertThat(post("/engine/req-gantt/resolution", body)).extracting(r -> r.get("creqLink") + "=" + r.get("docCount"))
                .containsExactlyInAnyOrder("100=4", "200=1");
        // Only Q-1 and P-2 are resolved, both under 100, so no bucket appears for 200.
        assertThat(post("/engine/req-gantt/resolution?resolution=resolved", body)).extracting(r -> r.get("creqLink") + "=" + r.get("docCount"))
                .containsExactly("100=2");
    }

    @Test
    void discoveryListsAreOrderedByTheirDateAndPaged() {
        // Updated dates run P-5 (12 March), P-2 (11), P-1 (10), P-3 (9), Q-1 (5), and size 3 keeps
        // the first three.
        Map<String, Object> body = Map.of("pdServiceAndIsReq", product(null, va1, va2), "size", 3);
        assertThat(keys(post("/engine/reqStatus/issueListByUpdatedDate", body))).containsExactly("P-5", "P-2", "P-1");
        // By overall date P-1 leads with 20 March. In the second tab B-1 (15 March) comes in
        // through its link lists holding product A and va1, va2; B-2, updated later, has no link
        // fields.
        assertThat(keys(post("/engine/reqStatus/issueListByOverallUpdatedDate", body))).containsExactly("P-1", "P-5", "P-2");
        // the second tab reaches issues of other products linked to this one
        assertThat(keys(post("/engine/reqStatus/issue-list-by-updated-2nd", body))).containsExactly("B-1", "P-5", "P-2");
        // Only P-2 and P-3 are non-requirement issues of product A in va1.
        assertThat(keys(post("/engine/reqStatus/issue-list-by-pd", Map.of("pdServiceAndIsReq", product(false, va1)))))
                .containsExactly("P-2", "P-3");
    }

    @Test
    void advancedDiscoveryNestsSubtasksAndLinkedIssuesUnderEachRequirement() {
        // Top rows follow the requirements' updated dates, 12, 10 and 5 March. B-1 hangs under
        // both requirements it links, and its isReqName joins both keys; P-3 nests under its upper
        // issue P-2.
        List<Map<String, Object>> tree = post("/engine/reqStatus/issue-list-by-updated", Map.of("pdServiceAndIsReq", product(null, va1, va2)));
        assertThat(tree).extracting(RequirementControllerTest::node).containsExactly(
                "P-5(P-5)[B-1(P-5, \nP-1)]",
                "P-1(P-1)[P-2(P-1)[P-3(P-1)], B-1(P-5, \nP-1)]",
                "Q-1(Q-1)");
        // subtaskCount counts only P-1's direct subtask P-2, not P-3 below it.
        assertThat(tree.get(1)).containsEntry("subtaskCount", 1).containsEntry("linkedIssueCount", 1);
    }

    @Test
    void subtasksAndLinkedIssuesOfOneIssueFollowItsCounts() {
        Map<String, Object> row = new HashMap<>(Map.of("pdServiceId", a, "key", "P-1", "subtaskCount", 1, "linkedIssueCount", 1, "linkedIssues", List.of(l1)));
        assertThat(post("/engine/reqStatus/subtasks-and-linked-issues", row)).extracting(RequirementControllerTest::node)
                .containsExactly("P-2(P-1)[P-3(P-1)]", "B-1(P-1)");
        // With subtaskCount 0 no subtask comes back although P-2 still exists; the linked B-1
        // remains.
        row.put("subtaskCount", 0);
        assertThat(post("/engine/reqStatus/subtasks-and-linked-issues", row)).extracting(RequirementControllerTest::node).containsExactly("B-1(P-1)");
        // an empty link list finds no linked issue rather than every issue
        row.put("linkedIssues", List.of());
        assertThat(post("/engine/reqStatus/subtasks-and-linked-issues", row)).isEmpty();
    }

    @Test
    void discoveryWithoutTheProductPartFailsBeforeTheSearch() {
        // The body has no pdServiceAndIsReq, and the route fails with a server error instead of
        // returning an empty list.
        client.post().uri("/engine/reqStatus/issueListByUpdatedDate").bodyValue(Map.of("size", 3))
                .exchange().expectStatus().is5xxServerError();
    }

    @Test
    void dateFiltersKeepIssuesUpdatedInTheRange() {
        // from is 2025-03-10T00:00Z, one hour (3,600,000 ms) before P-1's update, and to equals
        // P-2's update exactly, so the upper bound is inclusive; P-3 (9 March) falls outside.
        long from = day("2025-03-10").getTime() - 3_600_000L, to = day("2025-03-11").getTime();
        assertThat(requirementService.getIssuesByRequirementDTO(SimpleQuery.termQueryFilter("pdServiceId", a), String.valueOf(from), String.valueOf(to), null))
                .extracting(AlmIssueEntity::getKey).containsExactlyInAnyOrder("P-1", "P-2");
        // P-1 and P-2 are only in va1, so filtering on va2 leaves nothing.
        assertThat(requirementService.getIssuesByRequirementDTO(SimpleQuery.termQueryFilter("pdServiceId", a), String.valueOf(from), String.valueOf(to), " " + va2))
                .isEmpty();

        PdServiceAndIsReqDTO product = new PdServiceAndIsReqDTO(a, List.of(va1, va2), null);
        // Across March only the non-requirement issues come back; starting on 10 March drops P-3,
        // updated on the 9th.
        assertThat(requirementService.getRelationIssuesByRequirementDTO(new TimeAggrDTO(product, "2025-03-01", "2025-03-31")))
                .extracting(AlmIssueEntity::getKey).containsExactlyInAnyOrder("P-2", "P-3");
        assertThat(requirementService.getRelationIssuesByRequirementDTO(new TimeAggrDTO(product, "2025-03-10", "2025-03-31")))
                .extracting(AlmIssueEntity::getKey).containsExactly("P-2");
    }
}
