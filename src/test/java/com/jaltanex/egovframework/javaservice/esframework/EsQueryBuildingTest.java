/*
 * Checks, without a running cluster, the OpenSearch request bodies that the query chain and the
 * factories produce. Each test builds a request DTO and runs it through a SimpleQuery chain and
 * its toSearchDoc step into one of the factories. It then reads the resulting query, sort, paging
 * and aggregation builders back as JSON through JsonPath. The search test covers where each clause
 * lands in the bool query and which clauses are dropped for missing input. The other tests cover
 * how aggregation and composite names and nesting follow from fields and aliases.
 */
package com.jaltanex.egovframework.javaservice.esframework;

import static org.assertj.core.api.Assertions.assertThat;

import com.jaltanex.api.issue.almapi.model.entity.AlmIssueEntity;
import com.jaltanex.egovframework.javaservice.esframework.esquery.SimpleQuery;
import com.jaltanex.egovframework.javaservice.esframework.esquery.filter.RangeQueryFilter;
import com.jaltanex.egovframework.javaservice.esframework.factory.AggregationQueryFactory;
import com.jaltanex.egovframework.javaservice.esframework.factory.CompositeAggregationQueryFactory;
import com.jaltanex.egovframework.javaservice.esframework.factory.SearchDocQueryFactory;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.CompositeSourceDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.DocFiledType;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SortDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SubGroupFieldDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.AggregationRequestDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.CompositeRequestDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.SearchRequestDTO;
import com.jayway.jsonpath.JsonPath;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.opensearch.data.client.orhlc.NativeSearchQuery;
import org.springframework.data.elasticsearch.core.query.DocValueField;

/**
 * How SimpleQuery chains and the factories turn into OpenSearch requests.
 */
class EsQueryBuildingTest {

    /**
     * Relies on the builder's toString rendering JSON; a path with [*] yields a list of every
     * match, and a path without it yields the single value.
     */
    private static Object read(Object builder, String path) {
        return JsonPath.read(builder.toString(), path);
    }

    @Test
    void searchPutsEachClauseInItsPartAndSkipsClausesWithoutInput() {
        SearchRequestDTO request = new SearchRequestDTO();
        // Size 5 and page 2 give the offset of 10 checked below, so page numbers start at zero.
        request.setSize(5);
        request.setPage(2);
        request.setIncludeFields(new String[]{"key", "summary.keyword"});

        // The created range has no usable bound and the parentReqKey term has a null value, so
        // neither should leave a clause at all. The updated range keeps its open upper end.
        // createForRecentTrue adds a recent=true term to the filters.
        NativeSearchQuery query = SearchDocQueryFactory.searchDoc(SimpleQuery.search(request)
                        .andTermQueryFilter("pdServiceId", 7L)
                        .andTermsQueryFilter("pdServiceVersions", List.of(1L, 2L))
                        .andTermQueryMust("isReq", true)
                        .andTermQueryMustNot("key", "X-1")
                        .andExistsQueryFilter("assignee")
                        .andRangeQueryFilter(RangeQueryFilter.of("updated").betweenDate("2025-01-01", null))
                        .andRangeQueryFilter(RangeQueryFilter.of("created").betweenDate(null, ""))
                        .andTermQueryFilter("parentReqKey", null)
                        .andWildCardQueryFilter("path", "a/*")
                        .orderBy(SortDTO.builder().field("updated").sortType("desc").build())
                        .toSearchDoc())
                .createForRecentTrue(AlmIssueEntity.class);

        Object bool = query.getQuery();
        // JsonPath reads JSON numbers back as integers, so the 7L and the version longs compare as
        // 7, 1 and 2.
        assertThat((List<Object>) read(bool, "$.bool.filter[*].term.pdServiceId.value")).containsExactly(7);
        assertThat((List<Object>) read(bool, "$.bool.filter[*].terms.pdServiceVersions")).containsExactly(List.of(1, 2));
        assertThat((List<Object>) read(bool, "$.bool.filter[*].exists.field")).containsExactly("assignee");
        assertThat((List<Object>) read(bool, "$.bool.filter[*].range.updated.from")).containsExactly("2025-01-01");
        assertThat((List<Object>) read(bool, "$.bool.filter[*].range.updated.to")).containsExactly((Object) null);
        assertThat((List<Object>) read(bool, "$.bool.filter[*].wildcard.path.case_insensitive")).containsExactly(true);
        assertThat((List<Object>) read(bool, "$.bool.filter[*].term.recent.value")).containsExactly(true);
        assertThat((List<Object>) read(bool, "$.bool.must[*].term.isReq.value")).containsExactly(true);
        assertThat((List<Object>) read(bool, "$.bool.must_not[*].term.key.value")).containsExactly("X-1");
        // Checks the whole rendered query, so neither the skipped range nor the null term may
        // appear anywhere in it.
        assertThat(bool.toString()).doesNotContain("created").doesNotContain("parentReqKey");

        assertThat(query.getOpenSearchSorts().toString()).contains("\"updated\"").contains("\"desc\"");
        assertThat(query.getPageable().getOffset()).isEqualTo(10);
        // With include fields set, the source is not fetched and the fields come back as doc value
        // fields instead, in the given order.
        assertThat(query.getSourceFilter().fetchSource()).isFalse();
        assertThat(query.getDocValueFields()).extracting(DocValueField::field).containsExactly("key", "summary.keyword");
    }

    @Test
    void aggregationsNestTheGroupsUnderTheMainFieldAndNameThemByAlias() {
        AggregationRequestDTO request = AggregationRequestDTO.builder()
                .mainField("jira_server_id").mainFieldAlias("jiraServerId")
                .addGroup(SubGroupFieldDTO.builder().subField("assignee.assignee_accountId.keyword").subFieldAlias("accountId").build(),
                        SubGroupFieldDTO.builder().subField("status.status_name.keyword").build())
                .build();

        // The nested factory puts each group inside the one before it. The aliased group is named
        // accountId, and the group without an alias is named group_by_ plus its field, with a
        // bucket size of 10000. Max results of zero asks for buckets only, with no hits.
        NativeSearchQuery nested = AggregationQueryFactory.nested(SimpleQuery.aggregation(request).toSearchDoc()).create();
        Object main = nested.getAggregations().get(0);
        assertThat(read(main, "$.jiraServerId.terms.field")).isEqualTo("jira_server_id");
        assertThat(read(main, "$.jiraServerId.aggregations.accountId.terms.field")).isEqualTo("assignee.assignee_accountId.keyword");
        assertThat(read(main, "$.jiraServerId.aggregations.accountId.aggregations['group_by_status.status_name.keyword'].terms.size"))
                .isEqualTo(10000);
        assertThat(nested.getMaxResults()).isZero();

        // The flat factory puts both groups side by side directly under the main aggregation
        // instead of inside each other.
        Object flat = AggregationQueryFactory.flat(SimpleQuery.aggregation(request).toSearchDoc()).create().getAggregations().get(0);
        assertThat((Map<String, Object>) read(flat, "$.jiraServerId.aggregations")).containsOnlyKeys("accountId", "group_by_status.status_name.keyword");

        // Without an alias, the month factory names the aggregation date_group_by_ plus the field
        // and buckets by calendar month.
        Object month = AggregationQueryFactory.nestedWithMonth(SimpleQuery.aggregation(
                AggregationRequestDTO.builder().mainField("updated").build()).toSearchDoc()).create().getAggregations().get(0);
        assertThat(read(month, "$.date_group_by_updated.date_histogram.calendar_interval")).isEqualTo("1M");

        Object count = AggregationQueryFactory.nestedWithCount(SimpleQuery.aggregation(
                AggregationRequestDTO.builder().mainField("key").build()).toSearchDoc()).create().getAggregations().get(0);
        // Without an alias, the count factory names its value_count count_by_ plus the field,
        // while the sum factory takes the alias as the name.
        Object sum = AggregationQueryFactory.flatWithSum(SimpleQuery.aggregation(
                AggregationRequestDTO.builder().mainField("timespent").mainFieldAlias("spent").build()).toSearchDoc()).create().getAggregations().get(0);
        assertThat(read(count, "$.count_by_key.value_count.field")).isEqualTo("key");
        assertThat(read(sum, "$.spent.sum.field")).isEqualTo("timespent");
    }

    @Test
    void compositeTakesItsFirstSourceNameAndKeepsTopHitsOfTheIncludedFields() {
        // The first source carries the alias monthly and the month histogram type; the second has
        // no alias and asks for ascending order. The after key, hit size, included fields and page
        // size should all pass through into the composite.
        CompositeRequestDTO request = CompositeRequestDTO.builder()
                .addSource(CompositeSourceDTO.builder().field("updated").fieldAlias("monthly").field(DocFiledType.HistogramMonth).build(),
                        CompositeSourceDTO.builder().field("recent_id").isAscending(true).build())
                .afterKey(Map.of("monthly", "2025-01", "recent_id", "s1_P_P-1"))
                .sortField("updated").includeFields("key", "status.status_name.keyword").hitSize(2).size(50)
                .build();

        Object composite = CompositeAggregationQueryFactory.composite(SimpleQuery.composite(request).toSearchDoc())
                .create().getAggregations().get(0);

        // The composite is named after the first source's alias, and its page size is the 50 set
        // above.
        assertThat(read(composite, "$.monthly.composite.size")).isEqualTo(50);
        assertThat(read(composite, "$.monthly.composite.sources[0].monthly.date_histogram.format")).isEqualTo("yyyy-MM");
        // The month source, which sets no ascending flag, comes out descending; the second
        // source's flag gives asc.
        assertThat(read(composite, "$.monthly.composite.sources[0].monthly.date_histogram.order")).isEqualTo("desc");
        assertThat(read(composite, "$.monthly.composite.sources[1].recent_id.terms.order")).isEqualTo("asc");
        assertThat(read(composite, "$.monthly.composite.after.recent_id")).isEqualTo("s1_P_P-1");
        // The top_hits sub-aggregation takes hitSize as its size and the included fields as doc
        // value fields.
        assertThat(read(composite, "$.monthly.aggregations.top_hit.top_hits.size")).isEqualTo(2);
        assertThat((List<Object>) read(composite, "$.monthly.aggregations.top_hit.top_hits.docvalue_fields[*].field"))
                .containsExactly("key", "status.status_name.keyword");
    }
}
