/*
 * Builds the weekly report's performance view by counting issues from Elasticsearch composite
 * aggregations and sorting each count into requirement versus linked issues and resolved versus
 * unresolved. getPerformanceData first finds the accounts that were active in recent issues, then
 * runs the same monthly composite aggregation twice: once for those accounts and once for the
 * requested assignee. Each bucket's server, project, issue type and status form a key that the
 * cached state mapping resolves to a category. Server types from ServerInfoService decide the
 * shape of that key. The per-bucket counts feed monthly trends, stacked bars, pie charts and a
 * comparison against the active-user totals.
 */
package com.jaltanex.api.report.weekly.service;

import com.jaltanex.api.issue.almapi.model.entity.AlmIssueEntity;
import com.jaltanex.api.report.weekly.model.dto.AssigneeDTO;
import com.jaltanex.api.report.weekly.model.dto.ReportRequestDTO;
import com.jaltanex.api.report.weekly.model.vo.MonthlyCountIndex;
import com.jaltanex.api.report.weekly.model.vo.MonthlyTrendVO;
import com.jaltanex.api.report.weekly.model.vo.PerformanceComparisonVO;
import com.jaltanex.api.report.weekly.model.vo.PerformanceStackedHorizontalBarVO;
import com.jaltanex.api.report.weekly.model.vo.PerformanceStatePieVO;
import com.jaltanex.api.report.weekly.model.vo.PerformanceVO;
import com.jaltanex.api.report.weekly.model.vo.StateMappingInfo;
import com.jaltanex.api.serverinfo.model.enums.ServerType;
import com.jaltanex.api.serverinfo.service.ServerInfoService;
import com.jaltanex.egovframework.javaservice.esframework.esquery.SimpleQuery;
import com.jaltanex.egovframework.javaservice.esframework.esquery.filter.RangeQueryFilter;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.CompositeGroupDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.CompositeSourceDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.DocFiledType;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SubGroupFieldDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.AggregationRequestDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.CompositeRequestDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.DocumentAggregations;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.DocumentBucket;
import com.jaltanex.egovframework.javaservice.esframework.repository.common.EsCommonRepositoryWrapper;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * Spring service with a constructor generated by Lombok for the three final collaborators; it
 * keeps no mutable state, so every report call starts from fresh counters.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class WeeklyServiceImpl implements WeeklyService {

    /**
     * Runs the search-side aggregation queries over ALM issue documents; both the active-user
     * query and the monthly composite query go through it.
     */
    private final EsCommonRepositoryWrapper<AlmIssueEntity> esCommonRepositoryWrapper;
    /**
     * Supplies the cached StateMappingInfo that turns a status key into one of the display
     * categories.
     */
    private final StateMappingCacheService stateMappingCacheService;
    /**
     * Supplies the server id to server type map, which decides how many parts the status key has.
     */
    private final ServerInfoService serverInfoService;

    @Override
    public PerformanceVO getPerformanceData(ReportRequestDTO reportRequestDTO) {

        // A null or blank start date defaults to the first day of the month two months back, so
        // the report covers that month, the next one and the current one; the request object
        // itself is changed, so the later query and date parse read the new value.
        if (reportRequestDTO.getStartDate() == null || reportRequestDTO.getStartDate().isEmpty()) {
            String firstDayOf2MonthAgo = LocalDate.now().minusMonths(2).withDayOfMonth(1)
                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            reportRequestDTO.setStartDate(firstDayOf2MonthAgo);
        }

        // Active users are derived from issues created in the last three months, independent of
        // the request's start and end dates.
        List<AssigneeDTO> activeUsers = getActiveUser(reportRequestDTO);

        // If no active users are found, this query is skipped so the comparison totals stay zero,
        // while activeUsers.size() passed to the comparison stays 0.
        List<DocumentBucket> activeUserAggsBuckets = activeUsers.isEmpty() ? Collections.emptyList()
                : getMonthlyAggregationByAssignee(reportRequestDTO, activeUsers).deepestList();

        // Both lookups are fetched once and reused for every bucket in both loops below.
        StateMappingInfo stateMappingInfo = getStateMappingInfo();
        Map<String, String> serverIdToTypeMap = getServerIdToTypeMap();

        // Passing null makes the query fall back to the single assignee named in the request, so
        // these buckets hold that person's own issues.
        DocumentAggregations aggregations = getMonthlyAggregationByAssignee(reportRequestDTO, null);
        List<DocumentBucket> personalAggsBuckets = aggregations.deepestList();

        // Order here fixes the order of the pie data below, because the pie maps are seeded from
        // this list.
        List<String> categoryNames = List.of("열림", "진행중", "해결됨", "닫힘", "기타");
        // Only these two categories count as resolved; every other category, including any
        // unmapped one the resolver returns, counts as unresolved.
        Set<String> resolvedCategories = Set.of("해결됨", "닫힘");

        Map<String, int[]> monthlyCountMap = new TreeMap<>(); // 월별 [reqResolved, reqTotal, notReqResolved, notReqTotal]
        LocalDate startDate = LocalDate.parse(reportRequestDTO.getStartDate());

        // Seeds three consecutive month keys so months without any buckets still appear in the
        // trend with zero counts; the TreeMap keeps yyyy-MM keys in chronological order because
        // they sort lexicographically.
        for (int i = 0; i < 3; i++) {
            String monthKey = startDate.plusMonths(i).format(DateTimeFormatter.ofPattern("yyyy-MM"));
            monthlyCountMap.put(monthKey, new int[MonthlyCountIndex.SIZE]); // [reqResolved, reqTotal, notReqResolved,
            // notReqTotal]
        }

        // Pie 차트용 카테고리 카운트
        Map<String, Integer> reqCategoryCount = new LinkedHashMap<>();
        // Both pie maps are LinkedHashMaps seeded with zero for every category, so the values keep
        // the categoryNames order even for categories that have no issues.
        Map<String, Integer> notReqCategoryCount = new LinkedHashMap<>();
        categoryNames.forEach(name -> {
            reqCategoryCount.put(name, 0);
            notReqCategoryCount.put(name, 0);
        });

        // 요구사항/비요구사항, 해결/미해결 분리 + 월별 처리
        int reqResolved = 0, reqUnresolved = 0, notReqResolved = 0, notReqUnresolved = 0;

        // Each bucket is one distinct combination of month, isReq, server, project, issue type and
        // status, and its doc count is the number of issues with that combination.
        for (DocumentBucket bucket : personalAggsBuckets) {
            // The composite key is exposed under the alias of the first source, and it holds every
            // source alias as a map entry.
            Map<?, ?> monthly = (Map<?, ?>) bucket.objectByName("monthly");

            // String.valueOf turns a missing key value into the text "null", so an absent isReq is
            // treated as not a requirement.
            String created = String.valueOf(monthly.get("monthly"));
            String isReq = String.valueOf(monthly.get("isReq"));
            String serverId = String.valueOf(monthly.get("serverId"));
            String project = String.valueOf(monthly.get("project"));
            String issuetypeId = String.valueOf(monthly.get("issuetypeId"));
            String statusId = String.valueOf(monthly.get("statusId"));
            long count = bucket.countByName("monthly");

            // Keeps the first seven characters so the key lines up with the yyyy-MM keys seeded
            // above.
            String monthKey = created.substring(0, 7);

            // A server id missing from the map gives a null type, which buildAlmIssueStatusKey
            // handles as a non-cloud server.
            String serverType = serverIdToTypeMap.get(serverId);
            String almIssueStatusKey = buildAlmIssueStatusKey(serverType, serverId, project,
                                                              issuetypeId, statusId);
            String categoryName = stateMappingInfo.resolveCategory(almIssueStatusKey);

            // Example: a bucket whose status resolves to one of the two resolved names with count
            // 4 adds 4 to both the resolved and total slots of its month.
            boolean isResolved = resolvedCategories.contains(categoryName);

            // 월별 카운트 맵 초기화 없으면 0으로 초기화
            boolean isReqTrue = "true".equals(isReq);
            // Months outside the three seeded ones, for instance when the end date reaches past
            // them, are added here with a new zeroed array and still show up in the trend.
            int[] monthlyCounts = monthlyCountMap.computeIfAbsent(monthKey, k -> new int[MonthlyCountIndex.SIZE]);

            // A total slot counts every issue of its kind, while a resolved slot counts only the
            // resolved subset, so total minus resolved gives the unresolved count for the month.
            if (isReqTrue) {
                if (isResolved) {monthlyCounts[MonthlyCountIndex.REQ_RESOLVED.index()] += (int) count;}
                monthlyCounts[MonthlyCountIndex.REQ_TOTAL.index()] += (int) count;
            } else {
                if (isResolved) {monthlyCounts[MonthlyCountIndex.NOT_REQ_RESOLVED.index()] += (int) count;}
                monthlyCounts[MonthlyCountIndex.NOT_REQ_TOTAL.index()] += (int) count;
            }

            // Pie 차트 카테고리 카운트
            Map<String, Integer> targetPie = isReqTrue ? reqCategoryCount : notReqCategoryCount;
            // Adds the count to the category's seeded zero; merge also creates an entry if the
            // resolved name is not among the seeded ones.
            targetPie.merge(categoryName, (int) count, Integer::sum);

            // 전체 카운트
            if (isReqTrue) {
                // These totals cover the whole queried range, not just the seeded months, and they
                // feed both the stacked bars and the comparison.
                if (isResolved) {reqResolved += count;} else {reqUnresolved += count;}
            } else {
                if (isResolved) {notReqResolved += count;} else {notReqUnresolved += count;}
            }
        }

        // Totals for all active users together, so each is a team-wide figure set beside the
        // individual totals in the comparison.
        long activeUsersReqResolved = 0;
        long activeUsersReqUnresolved = 0;
        long activeUsersNotReqResolved = 0;
        long activeUsersNotReqUnresolved = 0;

        // Uses the same classification as the personal loop but skips month keys and pie counts,
        // since only overall resolved and unresolved totals are needed here.
        for (DocumentBucket bucket : activeUserAggsBuckets) {
            Map<?, ?> monthly = (Map<?, ?>) bucket.objectByName("monthly");

            String isReq = String.valueOf(monthly.get("isReq"));
            String serverId = String.valueOf(monthly.get("serverId"));
            String project = String.valueOf(monthly.get("project"));
            String issuetypeId = String.valueOf(monthly.get("issuetypeId"));
            String statusId = String.valueOf(monthly.get("statusId"));
            long count = bucket.countByName("monthly");

            String serverType = serverIdToTypeMap.get(serverId);
            String almIssueStatusKey = buildAlmIssueStatusKey(serverType, serverId, project,
                                                              issuetypeId, statusId);
            String categoryName = stateMappingInfo.resolveCategory(almIssueStatusKey);
            boolean isResolved = resolvedCategories.contains(categoryName);

            boolean isReqTrue = "true".equals(isReq);
            if (isReqTrue) {
                if (isResolved) {activeUsersReqResolved += count;} else {activeUsersReqUnresolved += count;}
            } else {
                if (isResolved) {activeUsersNotReqResolved += count;} else {activeUsersNotReqUnresolved += count;}
            }
        }

        // Hands over the individual totals, the active-user totals and the number of active users;
        // with no active users the second group stays at zero.
        PerformanceComparisonVO performanceComparison = PerformanceComparisonVO
                .from(reqResolved, reqUnresolved, notReqResolved, notReqUnresolved, activeUsersReqResolved,
                      activeUsersReqUnresolved,
                      activeUsersNotReqResolved, activeUsersNotReqUnresolved, activeUsers.size());

        // Example: a month array of req resolved 3, req total 5, not-req resolved 1, not-req total
        // 4 gives resolvedTotal 4 and issueTotal 9.
        List<MonthlyTrendVO> monthlyTrendList = monthlyCountMap.entrySet().stream().map(
                entry -> {
                    int[] counts = entry.getValue();
                    int monthlyReqResolved = counts[MonthlyCountIndex.REQ_RESOLVED.index()];
                    int monthlyReqTotal = counts[MonthlyCountIndex.REQ_TOTAL.index()];
                    int monthlyNotReqResolved = counts[MonthlyCountIndex.NOT_REQ_RESOLVED.index()];
                    int monthlyNotReqTotal = counts[MonthlyCountIndex.NOT_REQ_TOTAL.index()];
                    return MonthlyTrendVO
                            .builder()
                            .month(entry.getKey())
                            .resolvedTotal(monthlyReqResolved + monthlyNotReqResolved)
                            .issueTotal(monthlyReqTotal + monthlyNotReqTotal)
                            .reqResolvedCount(monthlyReqResolved)
                            .notReqResolvedCount(monthlyNotReqResolved)
                            .build();
                }).collect(Collectors.toList());

        // 카테고리 1: 요구사항/비요구사항 구분 (막대그래프)
        List<String> hBarLegends = List.of("해결", "미해결");
        // Two-value series in legend order, resolved first and unresolved second, for requirement
        // issues.
        PerformanceStackedHorizontalBarVO reqStackHBar = PerformanceStackedHorizontalBarVO
                .builder()
                .seriesName("요구사항")
                .legends(hBarLegends)
                .data(List.of(reqResolved, reqUnresolved))
                .build();

        // The same two-value layout for issues that are not flagged as requirements.
        PerformanceStackedHorizontalBarVO notReqStackHBar = PerformanceStackedHorizontalBarVO
                .builder()
                .seriesName("하위 및 연결이슈")
                .legends(hBarLegends)
                .data(List.of(notReqResolved, notReqUnresolved))
                .build();

        // Pie data is copied from the map values, so its positions match the categories list given
        // alongside.
        PerformanceStatePieVO reqPie = PerformanceStatePieVO
                .builder()
                .seriesName("요구사항")
                .categories(categoryNames)
                .data(new ArrayList<>(reqCategoryCount.values()))
                .build();

        PerformanceStatePieVO notReqPie = PerformanceStatePieVO
                .builder()
                .seriesName("하위 및 연결이슈")
                .categories(categoryNames)
                .data(new ArrayList<>(notReqCategoryCount.values()))
                .build();

        // Bundles the trend, both bars, both pies and the comparison into one response object.
        return PerformanceVO
                .builder()
                .monthlyTrendList(monthlyTrendList)
                .reqStackHBar(reqStackHBar)
                .notReqStackHBar(notReqStackHBar)
                .reqPie(reqPie)
                .notReqPie(notReqPie)
                .performanceComparison(performanceComparison)
                .build();
    }

    /**
     * Finds distinct server and account pairs of assignees on issues of the requested service and
     * versions that were created within the last three months, counted back from now rounded to
     * the day, and that have both an updated date and an assignee.
     */
    private List<AssigneeDTO> getActiveUser(ReportRequestDTO reportRequestDTO) {

        // Terms aggregation nested by server id and then assignee account id, so each leaf bucket
        // stands for one assignee on one server.
        DocumentAggregations documentAggregations = this.esCommonRepositoryWrapper.aggregateRecent(
                SimpleQuery.aggregation(AggregationRequestDTO.builder()
                                                             .mainField("jira_server_id")
                                                             .mainFieldAlias("jiraServerId")
                                                             .addGroup(SubGroupFieldDTO.builder()
                                                                                       .subField(
                                                                                               "assignee.assignee_accountId.keyword")
                                                                                       .subFieldAlias(
                                                                                               "accountId")
                                                                                       .build())
                                                             .build())
                                   .andTermQueryFilter("pdServiceId",
                                                       reportRequestDTO.getPdServiceId())
                                   .andTermsQueryFilter("pdServiceVersions",
                                                        reportRequestDTO.getPdServiceVersions())
                                   .andExistsQueryFilter("updated")
                                   .andExistsQueryFilter("assignee")
                                   .andRangeQueryFilter(
                                           RangeQueryFilter.of("created").betweenDate("now-3M/d", "now"))
        );

        List<DocumentBucket> docs = documentAggregations.deepestList();
        // No buckets means no active users, so the active-user performance query is skipped.
        if (docs.isEmpty()) {return Collections.emptyList();}

        // Each leaf bucket becomes one AssigneeDTO read through the two aliases; distinct drops
        // repeats by AssigneeDTO equality.
        return docs.stream()
                   .filter(Objects::nonNull)
                   .map(bucket -> AssigneeDTO.builder()
                                             .serverId(bucket.valueByName("jiraServerId"))
                                             .accountId(bucket.valueByName("accountId"))
                                             .build())
                   .distinct()
                   .toList();
    }

    /**
     * Runs the monthly composite aggregation for either the given assignees or, when the list is
     * null or empty, the request's own assignee.
     */
    private DocumentAggregations getMonthlyAggregationByAssignee(ReportRequestDTO reportRequestDTO,
                                                                 List<AssigneeDTO> assigneeList) {

        // Only account ids are filtered on; server ids from the active-user list are dropped, so
        // the same account id from different servers is queried once.
        List<String> accountIdList = new ArrayList<>();
        if (ObjectUtils.isEmpty(assigneeList)) {
            accountIdList.add(reportRequestDTO.getAssignee().getAccountId());
        } else {
            accountIdList = assigneeList.stream().map(list -> list.getAccountId()).distinct().toList();
        }

        // Six sources form the composite key, with update month first, so every bucket is one
        // combination of update month, isReq, server, project, issue type and status, each source
        // sorted descending.
        SimpleQuery<CompositeGroupDTO> compositeGroupDTOSimpleQuery = SimpleQuery.composite(
                CompositeRequestDTO.builder()
                                   .addSource(CompositeSourceDTO.builder()
                                                                .field("updated")
                                                                .fieldAlias("monthly")
                                                                .isAscending(false)
                                                                .field(DocFiledType.HistogramMonth)
                                                                .build(),
                                              CompositeSourceDTO.builder()
                                                                .field("isReq")
                                                                .fieldAlias("isReq")
                                                                .isAscending(false)
                                                                .build(),
                                              CompositeSourceDTO.builder()
                                                                .field("jira_server_id")
                                                                .fieldAlias("serverId")
                                                                .isAscending(false)
                                                                .build(),
                                              CompositeSourceDTO.builder()
                                                                .field("project.project_key.keyword")
                                                                .fieldAlias("project")
                                                                .isAscending(false)
                                                                .build(),
                                              CompositeSourceDTO.builder()
                                                                .field("issuetype.issuetype_id.keyword")
                                                                .fieldAlias("issuetypeId")
                                                                .isAscending(false)
                                                                .build(),
                                              CompositeSourceDTO.builder()
                                                                .field("status.status_id.keyword")
                                                                .fieldAlias("statusId")
                                                                .isAscending(false)
                                                                .build())
                                   .build())
                                               .andTermsQueryFilter("linkedIssuePdServiceIds",
                                                                    List.of(reportRequestDTO.getPdServiceId()))
                                               .andTermsQueryFilter("linkedIssuePdServiceVersions",
                                                                    reportRequestDTO.getPdServiceVersions())
                                               .andRangeQueryFilter(RangeQueryFilter.of("updated").betweenDate(
                                                       reportRequestDTO.getStartDate(),
                                                       reportRequestDTO.getEndDate()
                                               ))
                                               .andTermsQueryFilter("assignee.assignee_accountId.keyword",
                                                                    accountIdList)
                ;

        // The composite result is read by callers through deepestList, one bucket per key
        // combination.
        return esCommonRepositoryWrapper.compositeAggregationRecent(compositeGroupDTOSimpleQuery);
    }

    /**
     * Thin delegate so both loops share one mapping snapshot fetched per report call.
     */
    private StateMappingInfo getStateMappingInfo() {
        return stateMappingCacheService.getStateMappingInfo();
    }

    /**
     * Thin delegate; the returned map is keyed by the same server id text that the buckets carry.
     */
    private Map<String, String> getServerIdToTypeMap() {
        return serverInfoService.getServerIdToTypeMap();
    }

    /**
     * Builds the key that StateMappingInfo resolves into a category; its shape depends on the
     * server type.
     */
    private String buildAlmIssueStatusKey(String serverType, String serverId, String project, String issuetypeId,
                                          String statusId) {
        // Cloud servers need the project and issue type as well as the status in the key; for
        // example server s1, project P, type 10 and status 3 give s1-P-10-3.
        if (ObjectUtils.nullSafeEquals(ServerType.CLOUD.getType(), serverType)) {
            return (serverId + "-" + project + "-" + issuetypeId + "-" + statusId);
        } else {
            // Any other type, including a null type for an unknown server, uses only server and
            // status, so s1 with status 3 gives s1-3.
            return (serverId + "-" + statusId);
        }

    }

}
