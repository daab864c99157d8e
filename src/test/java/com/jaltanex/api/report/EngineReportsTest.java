/*
 * Saves nine issue documents for two products straight into the issue index, registers the two
 * servers through /engine/serverInfo and refreshes both indices. It also puts product A's name,
 * version names and requirement priorities into the back end at arms.backend-core.url. PER_CLASS
 * lifecycle lets @BeforeAll be an instance method that uses the per-instance ids, and this set-up
 * runs once for all tests. The tests then post to the report, assignee, top-menu and
 * personal-performance routes and compare counts with what these documents yield. All dates are
 * relative to now, so the results don't depend on the day of the run.
 */
package com.jaltanex.api.report;

import static org.assertj.core.api.Assertions.assertThat;

import com.jaltanex.IntegrationTest;
import com.jaltanex.api.issue.almapi.model.entity.AlmIssueEntity;
import com.jaltanex.egovframework.javaservice.esframework.repository.common.EsCommonRepositoryWrapper;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.time.YearMonth;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.opensearch.action.admin.indices.refresh.RefreshRequest;
import org.opensearch.client.RequestOptions;
import org.opensearch.client.RestHighLevelClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.test.web.reactive.server.WebTestClient;

/**
 * The engine's reports over issues of two products saved through the program (several assignees on a cloud and an
 * on-premise server, states, difficulties and requirement priorities over the last three months and one issue older
 * than that), with the back-end stand-in holding the product's names and requirement priorities.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class EngineReportsTest extends IntegrationTest {

    @Autowired
    private EsCommonRepositoryWrapper<AlmIssueEntity> issues;
    @Autowired
    private RestHighLevelClient opensearch;
    @Value("${arms.backend-core.url}")
    private String backendCore;

    /** unique per run, so other tests' issues never match */
    private final long pdA = System.nanoTime();
    /**
     * Product B exists so that B-1, assigned to acc-1 and resolved, proves nothing from another
     * product leaks into product A's counts.
     */
    private final long pdB = pdA + 1;
    private final String cloud = "cloud-" + pdA;
    private final String onPremise = "onprem-" + pdA;
    /**
     * This request body, product A with versions 1 and 2, is reused by several tests.
     */
    private final Map<String, Object> productA = Map.of("pdServiceId", pdA, "pdServiceVersions", List.of(1, 2));

    /**
     * Every issue is built with versions 1 and 2, issue type 10, and an assignee only when an
     * account is given. generateId runs only after the entity is built.
     */
    private AlmIssueEntity issue(long pd, String key, String server, String project, String account, boolean isReq,
                                 String state, String statusId, int createdDaysAgo, int updatedDaysAgo, Long cReqLink, String difficulty) {
        AlmIssueEntity issue = AlmIssueEntity.builder()
                .jira_server_id(server).key(key).isReq(isReq).pdServiceId(pd).pdServiceVersions(List.of(1L, 2L))
                .linkedIssuePdServiceIds(List.of(pd)).linkedIssuePdServiceVersions(List.of(1L, 2L))
                .project(AlmIssueEntity.Project.builder().key(project).build())
                .issuetype(AlmIssueEntity.IssueType.builder().id("10").build())
                .status(AlmIssueEntity.상태.builder().id(statusId).build())
                .assignee(account == null ? null : AlmIssueEntity.Assignee.builder().accountId(account).displayName("Name " + account).build())
                .armsStateCategory(state).cReqLink(cReqLink)
                .cReqProperty(AlmIssueEntity.CReqProperty.builder().cReqDifficultyName(difficulty).build())
                .created(daysAgo(createdDaysAgo)).updated(daysAgo(updatedDaysAgo))
                .build();
        issue.generateId();
        return issue;
    }

    /**
     * Dates are taken relative to now, so the three-month window holds the same issues on every
     * run.
     */
    private static Date daysAgo(int days) {
        return Date.from(Instant.now().minus(Duration.ofDays(days)));
    }

    @BeforeAll
    void saveIssuesServersAndTheBackEndsTable() throws IOException {
        // A-2 is saved first as open and then again in the loop as resolved. The report counts it
        // once, as completed, so the second save must replace the first.
        issues.save(issue(pdA, "A-2", cloud, "P", "acc-1", true, "열림", "1", 20, 6, 102L, "보통"));
        for (AlmIssueEntity issue : List.of(
                issue(pdA, "A-1", cloud, "P", "acc-1", true, "열림", "1", 5, 2, 101L, "어려움"),
                issue(pdA, "A-2", cloud, "P", "acc-1", true, "해결됨", "3", 20, 3, 102L, "보통"), // the recent version of A-2
                issue(pdA, "A-3", cloud, "P", "acc-2", true, "진행중", "2", 80, 4, 103L, "매우 어려움"),
                issue(pdA, "A-4", cloud, "P", "acc-1", false, "해결됨", "3", 10, 1, null, null),
                issue(pdA, "A-5", onPremise, "Q", "acc-2", false, "열림", "1", 50, 2, null, null),
                issue(pdA, "A-6", cloud, "P", "acc-3", true, "열림", "1", 100, 100, 104L, "쉬움"), // older than three months
                issue(pdA, "A-7", cloud, "P", null, false, "열림", "1", 3, 1, null, null),
                issue(pdB, "B-1", cloud, "P", "acc-1", true, "해결됨", "3", 5, 1, 201L, "쉬움"))) {
            issues.save(issue);
        }
        for (Map.Entry<String, String> server : Map.of(cloud, "클라우드", onPremise, "온프레미스").entrySet()) {
            // The token is sent Base64-encoded, and the server's type decides how its statuses are
            // mapped later.
            client.post().uri("/engine/serverInfo").bodyValue(Map.of("connectId", server.getKey(), "type", server.getValue(), "userId", "u",
                    "uri", "http://alm.local", "passwordOrToken", Base64.getEncoder().encodeToString("token".getBytes()))).exchange().expectStatus().isOk();
        }
        // Without the refresh, the first searches could run before the saved documents are visible
        // and count too few.
        opensearch.indices().refresh(new RefreshRequest("jiraissue", "serverinfo"), RequestOptions.DEFAULT);
        // priorities on the band edges: 6.15 highest, 3.35 medium, 1.94 lowest
        WebTestClient.bindToServer().baseUrl(backendCore).build().put().uri("/arms/report/T_ARMS_REQADD_" + pdA)
                .bodyValue(Map.of("pdServiceName", "Product A", "versions", Map.of("1", "1.0", "2", "1.1"),
                        "priorities", Map.of("101", 6.15, "102", 3.35, "103", 1.94, "104", 5.0)))
                .exchange().expectStatus().is2xxSuccessful();
    }

    @Test
    void theProductReportCountsTheLastThreeMonthsByStateWithItsNamesAndDistributions() {
        // In the window are A-1 to A-5 and A-7, six in all, while A-6 is too old and B-1 belongs
        // to product B. That gives open A-1, A-5, A-7; in progress A-3; completed A-2, A-4, a rate
        // of 2/6 = 33.3. The requirements are A-1, A-2, A-3, which carry priorities 101, 102, 103
        // and three distinct difficulties. 104 belongs to A-6 only, so it counts nowhere.
        client.post().uri("/report/rolling3m").bodyValue(productA).exchange().expectStatus().isOk().expectBody()
                .jsonPath("$.pdServiceName").isEqualTo("Product A")
                .jsonPath("$.pdServiceVersionNameList").isEqualTo(List.of("1.0", "1.1"))
                .jsonPath("$.total").isEqualTo(6).jsonPath("$.open").isEqualTo(3).jsonPath("$.inProgress").isEqualTo(1)
                .jsonPath("$.completed").isEqualTo(2).jsonPath("$.completionRate").isEqualTo(33.3)
                .jsonPath("$.reqTotal").isEqualTo(3).jsonPath("$.reqCompleted").isEqualTo(1)
                .jsonPath("$.issueTotal").isEqualTo(3).jsonPath("$.issueOpen").isEqualTo(2)
                .jsonPath("$.priorityDistribution").isEqualTo(Map.of("Highest", 1, "High", 0, "Medium", 1, "Low", 0, "Lowest", 1))
                .jsonPath("$.difficultyDistribution").isEqualTo(Map.of("매우 어려움", 1, "어려움", 1, "보통", 1, "쉬움", 0, "매우 쉬움", 0))
                .jsonPath("$.scopeStatus").isEqualTo("위험").jsonPath("$.timeStatus").isEqualTo("위험")
                .jsonPath("$.resourceStatus").isEqualTo("주의").jsonPath("$.overallStatus").isEqualTo("위험");
    }

    @Test
    void theAssigneeReportSetsTheAssigneeAgainstTheTeamsPerPersonAverage() {
        // acc-1 holds A-1, A-2 and A-4, so 2 of 3 are completed, 66.7. The expected averages fit
        // the six windowed issues, unassigned A-7 included, spread over three assignees. That is
        // 6/3 = 2.0 and 3/2.0 = 1.5; for requirements 3/3 = 1.0 and 2/1.0 = 2.0; for other issues
        // 3/3 = 1.0 and 1/1.0 = 1.0.
        client.post().uri("/report/rolling3m/assignee").bodyValue(Map.of("pdServiceId", pdA, "pdServiceVersions", List.of(1, 2), "assigneeId", "acc-1"))
                .exchange().expectStatus().isOk().expectBody()
                .jsonPath("$.assigneeId").isEqualTo("acc-1").jsonPath("$.assigneeName").isEqualTo("Name acc-1")
                .jsonPath("$.total").isEqualTo(3).jsonPath("$.completed").isEqualTo(2).jsonPath("$.completionRate").isEqualTo(66.7)
                .jsonPath("$.reqTotal").isEqualTo(2).jsonPath("$.reqOpen").isEqualTo(1).jsonPath("$.issueCompleted").isEqualTo(1)
                .jsonPath("$.priorityDistribution").isEqualTo(Map.of("Highest", 1, "High", 0, "Medium", 1, "Low", 0, "Lowest", 0))
                .jsonPath("$.teamAverage").isEqualTo(2.0).jsonPath("$.loadRatio").isEqualTo(1.5)
                .jsonPath("$.reqTeamAverage").isEqualTo(1.0).jsonPath("$.reqLoadRatio").isEqualTo(2.0)
                .jsonPath("$.issueLoadRatio").isEqualTo(1.0)
                .jsonPath("$.scopeStatus").isEqualTo("주의").jsonPath("$.timeStatus").isEqualTo("주의")
                .jsonPath("$.resourceStatus").isEqualTo("주의").jsonPath("$.overallStatus").isEqualTo("주의");
    }

    @Test
    void theAssigneesOfTheLastThreeMonthsComeOncePerServerAndAccount() {
        // acc-2 appears once on each server, acc-3 only on the too-old A-6, and A-7 has no
        // assignee, leaving three entries.
        client.post().uri("/assignees/rolling3m").bodyValue(productA).exchange().expectStatus().isOk().expectBody()
                .jsonPath("$.length()").isEqualTo(3)
                .jsonPath("$[?(@.jiraServerId == '" + cloud + "')].accountId").isEqualTo(List.of("acc-1", "acc-2"))
                .jsonPath("$[?(@.jiraServerId == '" + onPremise + "')].displayName").isEqualTo("Name acc-2");
    }

    @Test
    void requestsWithoutProductVersionsOrAssigneeAreRefused() {
        // These requests lack versions, lack an assignee, or carry an empty version list, and each
        // must answer 400.
        client.post().uri("/report/rolling3m").bodyValue(Map.of("pdServiceId", pdA)).exchange().expectStatus().isBadRequest();
        client.post().uri("/report/rolling3m/assignee").bodyValue(productA).exchange().expectStatus().isBadRequest();
        client.post().uri("/assignees/rolling3m").bodyValue(Map.of("pdServiceId", pdA, "pdServiceVersions", List.of()))
                .exchange().expectStatus().isBadRequest();
    }

    @Test
    void theTopMenuCountsRecentRequirementsAndSubtasksWithThoseUnassigned() {
        // These counts only add up with A-6 included despite its age: 7 is A-1 to A-7, and 4
        // requirements is A-1, A-2, A-3, A-6. The 3 subtasks are A-4, A-5, A-7, with A-7 the one
        // unassigned.
        client.post().uri("/engine/analysis-top-menu/totalCountWithReqAndSubtask").bodyValue(Map.of("pdServiceAndIsReq", productA))
                .exchange().expectStatus().isOk().expectBody()
                .jsonPath("$.total").isEqualTo(7).jsonPath("$.req").isEqualTo(4).jsonPath("$.notAssignedReq").isEqualTo(0)
                .jsonPath("$.subtask").isEqualTo(3).jsonPath("$.notAssignedNotReq").isEqualTo(1);
    }

    @Test
    void personalPerformanceResolvesStatusesThroughTheStateMappingByServerType() {
        // A category or state post replaces the whole set, so this test posts its own before
        // relying on them.
        client.post().uri("/mapping/category").bodyValue(List.of(Map.of("id", "cat-open", "name", "열림"), Map.of("id", "cat-done", "name", "해결됨")))
                .exchange().expectStatus().isOk();
        client.post().uri("/mapping/state").bodyValue(List.of(Map.of("id", "st-open", "name", "open", "categoryMappingId", "cat-open"),
                Map.of("id", "st-done", "name", "done", "categoryMappingId", "cat-done"))).exchange().expectStatus().isOk();
        // cloud statuses are keyed by server, project, issue type and status; on-premise ones by server and status
        client.post().uri("/mapping/alm/issuestatus").bodyValue(Map.of("serverId", cloud, "projectKeyOrId", "P", "issueTypeId", "10",
                "issueStatusDTOs", List.of(Map.of("id", "1", "armsStateMappingId", "st-open"), Map.of("id", "3", "armsStateMappingId", "st-done"))))
                .exchange().expectStatus().isOk();
        client.post().uri("/mapping/alm/issuestatus").bodyValue(Map.of("serverId", onPremise,
                "issueStatusDTOs", List.of(Map.of("id", "1", "armsStateMappingId", "st-open")))).exchange().expectStatus().isOk();

        // For acc-1 on the cloud server the issues are A-1, A-2 and A-4, with status 3 mapped to
        // done. That makes 3 issues with 2 resolved. The requirements show one resolved and one
        // unresolved, A-4 resolved alone, and the requirement pie holds A-1's highest and A-2's
        // medium priority.
        client.post().uri("/report/personal-performance/data")
                .bodyValue(Map.of("pdServiceId", pdA, "pdServiceVersions", List.of(1, 2), "assignee", Map.of("serverId", cloud, "accountId", "acc-1")))
                .exchange().expectStatus().isOk().expectBody()
                // the three months from the default start, the first day of the month two months ago
                .jsonPath("$.monthlyTrendList[*].month").isEqualTo(Stream.of(2, 1, 0).map(n -> YearMonth.now().minusMonths(n).toString()).toList())
                .jsonPath("$.monthlyTrendList[*].issueTotal").value(totals -> assertThat(sum(totals)).isEqualTo(3))
                .jsonPath("$.monthlyTrendList[*].resolvedTotal").value(totals -> assertThat(sum(totals)).isEqualTo(2))
                .jsonPath("$.reqStackHBar.data").isEqualTo(List.of(1, 1))
                .jsonPath("$.notReqStackHBar.data").isEqualTo(List.of(1, 0))
                .jsonPath("$.reqPie.data").isEqualTo(List.of(1, 0, 1, 0, 0))
                .jsonPath("$.notReqPie.data").isEqualTo(List.of(0, 0, 1, 0, 0))
                // the other active assignee's A-3 has an unmapped status (기타) and A-5 an on-premise open one
                .jsonPath("$.performanceComparison.activeUsers").isEqualTo(3)
                .jsonPath("$.performanceComparison.activeUsersReqResolved").isEqualTo(1)
                .jsonPath("$.performanceComparison.activeUsersReqUnresolved").isEqualTo(2)
                .jsonPath("$.performanceComparison.activeUsersNotReqResolved").isEqualTo(1)
                .jsonPath("$.performanceComparison.activeUsersNotReqUnresolved").isEqualTo(1);
    }

    /**
     * The per-month split depends on the run date, because issues created days ago can fall in
     * different months, so only the sum across the three months is checked.
     */
    private static int sum(Object numbers) {
        return ((List<?>) numbers).stream().mapToInt(n -> ((Number) n).intValue()).sum();
    }
}
