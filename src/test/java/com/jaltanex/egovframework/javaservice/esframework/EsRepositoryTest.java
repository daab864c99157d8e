/*
 * Runs the repository against a live index, on issues written in a @BeforeAll step, and checks the
 * behaviour the rest of the program builds on. Five issue documents are saved, two of them
 * versions of the same requirement P-1, so each test can tell recent documents from older
 * versions. Only the newest P-1, in state Done and updated on 2025-03-12, should count. Every
 * query filters on this run's pdServiceId, and the expected counts and orders below are worked out
 * from these five saves.
 */
package com.jaltanex.egovframework.javaservice.esframework;

import static org.assertj.core.api.Assertions.assertThat;

import com.jaltanex.IntegrationTest;
import com.jaltanex.api.issue.almapi.model.entity.AlmIssueEntity;
import com.jaltanex.egovframework.javaservice.esframework.esquery.SimpleQuery;
import com.jaltanex.egovframework.javaservice.esframework.esquery.filter.RangeQueryFilter;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.CompositeSourceDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.DocFiledType;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SortDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SubGroupFieldDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.AggregationCardinalityRequestDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.AggregationRequestDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.CompositeRequestDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.SearchRequestDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.DocumentBucket;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.DocumentResultWrapper;
import com.jaltanex.egovframework.javaservice.esframework.repository.common.EsCommonRepositoryWrapper;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.opensearch.action.admin.indices.refresh.RefreshRequest;
import org.opensearch.client.RequestOptions;
import org.opensearch.client.RestHighLevelClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.elasticsearch.core.SearchHit;

/**
 * The repository rules the jobs rest on, on issues saved through the program's issue repository:
 * rolling index and recent flag on save, aggregation results read by name, and reading every page.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class EsRepositoryTest extends IntegrationTest {

    @Autowired
    private EsCommonRepositoryWrapper<AlmIssueEntity> issues;

    @Autowired
    private RestHighLevelClient opensearch;

    /** unique per run, so other tests' issues never match */
    private final long pdServiceId = System.nanoTime();
    /**
     * The server ids carry the run's number too, so bucket keys from earlier runs never clash with
     * these.
     */
    private final String s1 = "s1-" + pdServiceId;
    private final String s2 = "s2-" + pdServiceId;
    private String reqRecentId;

    /**
     * Times are fixed at 01:00 UTC, so each date falls on the same calendar day in the per-day and
     * per-month buckets below.
     */
    private AlmIssueEntity issue(String server, String project, String key, String account, boolean isReq,
                                 String status, String created, String updated) {
        AlmIssueEntity issue = AlmIssueEntity.builder()
                .jira_server_id(server).key(key).isReq(isReq).pdServiceId(pdServiceId)
                .pdServiceVersions(List.of(1L, 2L)).linkedIssuePdServiceIds(List.of(pdServiceId))
                .project(AlmIssueEntity.Project.builder().key(project).build())
                .assignee(AlmIssueEntity.Assignee.builder().accountId(account).build())
                .status(AlmIssueEntity.상태.builder().name(status).build())
                .created(Date.from(Instant.parse(created + "T01:00:00Z")))
                .updated(Date.from(Instant.parse(updated + "T01:00:00Z")))
                .build();
        // Fills the ids, among them the recent id that ties versions of one issue together. The
        // test below expects it to be server, project and key joined by underscores.
        issue.generateId();
        return issue;
    }

    @BeforeAll
    void saveIssues() throws IOException {
        AlmIssueEntity requirement = issue(s1, "P", "P-1", "acc-a", true, "Open", "2025-03-01", "2025-03-10");
        reqRecentId = requirement.getRecentId();
        issues.save(requirement);
        issues.save(issue(s1, "P", "P-2", "acc-a", false, "Done", "2025-03-02", "2025-03-10"));
        issues.save(issue(s1, "P", "P-3", "acc-b", false, "Open", "2025-03-02", "2025-03-11"));
        issues.save(issue(s2, "Q", "Q-1", "acc-b", false, "Open", "2025-04-01", "2025-04-02"));
        // A newer version of the requirement: it becomes the recent one.
        issues.save(issue(s1, "P", "P-1", "acc-a", true, "Done", "2025-03-01", "2025-03-12"));
        // Refreshing the jiraissue alias makes the saved documents visible to search before any
        // test runs; without it the searches may find none of them.
        opensearch.indices().refresh(new RefreshRequest("jiraissue"), RequestOptions.DEFAULT);
    }

    @Test
    void savesGoToTodaysRollingIndexAndOnlyTheLatestVersionIsRecent() {
        String today = "jiraissue-" + LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE);
        assertThat(reqRecentId).isEqualTo(s1 + "_P_P-1");

        // Both versions of P-1 share one recent id, so the plain term search finds two hits, and
        // both land in today's rolling index.
        DocumentResultWrapper<AlmIssueEntity> versions = issues.findHits(SimpleQuery.termQueryFilter("recent_id", reqRecentId));
        assertThat(versions.getTotalHits()).isEqualTo(2);
        assertThat(versions.toHitDocs()).extracting(SearchHit::getIndex).containsOnly(today);

        // Only the last save is the recent version, so its state is Done and not Open.
        AlmIssueEntity recent = issues.findRecentDocByRecentId(reqRecentId);
        assertThat(recent.getStatus().getName()).isEqualTo("Done");
    }

    @Test
    void nestedGroupsAreReadBackPerDeepestBucketWithEveryLevelAbove() {
        // Only recent documents are aggregated, so the older Open version of P-1 is not counted.
        List<DocumentBucket> buckets = issues.aggregateRecent(SimpleQuery.aggregation(AggregationRequestDTO.builder()
                        .mainField("jira_server_id").mainFieldAlias("jiraServerId")
                        .addGroup(SubGroupFieldDTO.builder().subField("assignee.assignee_accountId.keyword").subFieldAlias("accountId").build(),
                                SubGroupFieldDTO.builder().subField("status.status_name.keyword").subFieldAlias("stateName").build())
                        .build())
                .andTermQueryFilter("pdServiceId", pdServiceId)).deepestList();

        Map<String, Long> counts = buckets.stream().collect(Collectors.toMap(
                b -> b.valueByName("jiraServerId") + "/" + b.valueByName("accountId") + "/" + b.valueByName("stateName"),
                b -> b.countByName("stateName")));
        // s1/acc-a/Done gets 2, from P-1's recent version and P-2; P-3 and Q-1 give one each. The
        // s1 server bucket itself holds P-1, P-2 and P-3, hence the count of 3 on each of its
        // deepest buckets.
        assertThat(counts).containsOnly(
                Map.entry(s1 + "/acc-a/Done", 2L), Map.entry(s1 + "/acc-b/Open", 1L), Map.entry(s2 + "/acc-b/Open", 1L));
        assertThat(buckets).filteredOn(b -> s1.equals(b.valueByName("jiraServerId")))
                .allSatisfy(b -> assertThat(b.countByName("jiraServerId")).isEqualTo(3L));
    }

    @Test
    void distinctKeysPerDayComeBackAsTheDaysCardinality() {
        // Counts distinct keys per updated day in March, among recent documents only.
        Map<String, Float> perDay = issues.aggregateRecentCardinalityByDay(SimpleQuery.aggregation(AggregationCardinalityRequestDTO.builder()
                        .mainField("updated").mainFieldAlias("updated")
                        .cardinality(SubGroupFieldDTO.builder().subField("key").subFieldAlias("key").build())
                        .build())
                .andTermQueryFilter("pdServiceId", pdServiceId)
                .andRangeQueryFilter(RangeQueryFilter.of("updated").betweenDate("2025-03-01", "2025-03-31")))
                .deepestList().stream()
                .collect(Collectors.toMap(b -> b.valueByName("updated").substring(0, 10), b -> b.floatCountByName("key")));

        // P-2, P-3 and P-1's recent version fall on the 10th, 11th and 12th. The older P-1 version
        // on the 10th is not recent, so that day stays at one key, and Q-1 lies outside the range.
        assertThat(perDay).containsOnly(Map.entry("2025-03-10", 1f), Map.entry("2025-03-11", 1f), Map.entry("2025-03-12", 1f));
    }

    @Test
    void compositeReadsEveryPageAndItsTopHitsIntoIssues() {
        // A page size of 2 for four recent issues forces a second page, so reading all four shows
        // that the after key is followed.
        List<AlmIssueEntity> all = issues.compositeRecentAllHits(SimpleQuery.composite(CompositeRequestDTO.builder()
                        .addSource(CompositeSourceDTO.builder().field("updated").fieldAlias("update_date").build(),
                                CompositeSourceDTO.builder().field("recent_id").fieldAlias("recent_id").build())
                        .sortField("updated")
                        .includeFields("key", "isReq", "pdServiceVersions", "status.status_name.keyword")
                        .size(2)
                        .build())
                .andTermQueryFilter("pdServiceId", pdServiceId)).toDocs();

        assertThat(all).extracting(AlmIssueEntity::getKey).containsExactlyInAnyOrder("P-1", "P-2", "P-3", "Q-1");
        AlmIssueEntity requirement = all.stream().filter(i -> "P-1".equals(i.getKey())).findFirst().orElseThrow();
        // The top hit is P-1's recent version, with its doc value fields read back into the
        // entity.
        assertThat(requirement.getStatus().getName()).isEqualTo("Done");
        assertThat(requirement.getIsReq()).isTrue();
        assertThat(requirement.getPdServiceVersions()).containsExactly(1L, 2L);

        Map<Object, Long> perMonth = issues.compositeAggregationRecent(SimpleQuery.composite(CompositeRequestDTO.builder()
                        .addSource(CompositeSourceDTO.builder().field("updated").fieldAlias("monthly").field(DocFiledType.HistogramMonth).build())
                        .build())
                .andTermQueryFilter("pdServiceId", pdServiceId)).deepestList().stream()
                .collect(Collectors.toMap(b -> ((Map<?, ?>) b.objectByName("monthly")).get("monthly"), b -> b.countByName("monthly")));
        // March holds P-1's recent version, P-2 and P-3; April holds Q-1.
        assertThat(perMonth).containsOnly(Map.entry("2025-03", 3L), Map.entry("2025-04", 1L));
    }

    @Test
    void searchAfterReadsEveryPageInSortOrder() {
        SearchRequestDTO onePerPage = new SearchRequestDTO();
        // One hit per page makes each issue a separate search_after round.
        onePerPage.setSize(1);

        List<AlmIssueEntity> all = issues.findAllRecentDocsBySearchAfter(SimpleQuery.search(onePerPage)
                .andTermQueryFilter("pdServiceId", pdServiceId)
                .orderBy(SortDTO.builder().field("updated").sortType("desc").build()));

        // Descending by updated: Q-1 on 04-02, P-1 on 03-12, P-3 on 03-11, P-2 on 03-10.
        assertThat(all).extracting(AlmIssueEntity::getKey).containsExactly("Q-1", "P-1", "P-3", "P-2");
    }
}
