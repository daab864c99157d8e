/*
 * Builds per-assignee workload statistics for one product service and its versions, shaped for
 * dashboard charts: pie, bar, stacked bar, word cloud, tree map, Sankey and a personal summary.
 * Most public methods first decode the Base64 account filter, then fetch the most recent issue
 * documents or an aggregation through the shared Elasticsearch repository wrapper. They re-check
 * each issue in memory with isIssueValid and tally counts into per-account maps before turning
 * those maps into chart VOs. Assignee names and emails come from idAssigneeInfoMap, which merges
 * two aggregations. The tree map and Sankey builders first file every fetched issue under an
 * IssueTypeV3 class and only then credit contributions, because link resolution reads the filled
 * maps.
 */
package com.jaltanex.api.analysis.resource.service;

import com.jaltanex.api.analysis.resource.model.dto.PieChartDTO;
import com.jaltanex.api.analysis.resource.model.dto.ResourceRequestDTO;
import com.jaltanex.api.analysis.resource.model.dto.ResourceWithVersionIdNamesDTO;
import com.jaltanex.api.analysis.resource.model.dto.VersionIdNameDTO;
import com.jaltanex.api.analysis.resource.model.dto.wordcloud.WordCloudExcelDTO;
import com.jaltanex.api.analysis.resource.model.vo.AssigneeIssuePropertiesVO;
import com.jaltanex.api.analysis.resource.model.vo.IssuePropertyVO;
import com.jaltanex.api.analysis.resource.model.vo.UniqueAssigneeIssueStatusVO;
import com.jaltanex.api.analysis.resource.model.vo.UniqueAssigneeVO;
import com.jaltanex.api.analysis.resource.model.vo.horizontalbar.HorizontalBarChartSeriesVO;
import com.jaltanex.api.analysis.resource.model.vo.horizontalbar.HorizontalBarChartYAxisAndSeriesVO;
import com.jaltanex.api.analysis.resource.model.vo.horizontalbar.HorizontalBarChartYAxisVO;
import com.jaltanex.api.analysis.resource.model.vo.horizontalbar.ReqAndNotReqHorizontalBarChartVO;
import com.jaltanex.api.analysis.resource.model.vo.personal.PersonalIssueVO;
import com.jaltanex.api.analysis.resource.model.vo.pie.PieChartVO;
import com.jaltanex.api.analysis.resource.model.vo.pie.ReqAndNotReqPieChartVO;
import com.jaltanex.api.analysis.resource.model.vo.pie.TotalIssueAndPieChartVO;
import com.jaltanex.api.analysis.resource.model.vo.sankey.SankeyChartBaseVO;
import com.jaltanex.api.analysis.resource.model.vo.sankey.VersionAssigneeSummary;
import com.jaltanex.api.analysis.resource.model.vo.sankey.VersionAssigneeSummaryVO;
import com.jaltanex.api.analysis.resource.model.vo.stackedHorizontalBar.StackedHorizontalBarChartVO;
import com.jaltanex.api.analysis.resource.model.vo.stackedHorizontalBar.StackedHorizontalBarChartYAxisVO;
import com.jaltanex.api.analysis.resource.model.vo.stackedHorizontalBar.StackedHorizontalBarSeriesVO;
import com.jaltanex.api.analysis.resource.model.vo.treemap.TreeMapTaskListVO;
import com.jaltanex.api.analysis.resource.model.vo.treemap.TreeMapWorkerVO;
import com.jaltanex.api.analysis.resource.model.vo.wordcloud.WordCloudExcelVO;
import com.jaltanex.api.issue.almapi.model.entity.AlmIssueEntity;
import com.jaltanex.api.util.DateRangeUtil;
import com.jaltanex.api.util.ParseUtil;
import com.jaltanex.api.util.model.dto.PdServiceAndIsReqDTO;
import com.jaltanex.egovframework.javaservice.esframework.esquery.SimpleQuery;
import com.jaltanex.egovframework.javaservice.esframework.esquery.filter.RangeQueryFilter;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.MainGroupDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SubGroupFieldDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.AggregationRequestDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.DocumentAggregations;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.DocumentBucket;
import com.jaltanex.egovframework.javaservice.esframework.repository.common.EsCommonRepositoryWrapper;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Builder;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ObjectUtils;
import org.jetbrains.annotations.NotNull;
import org.springframework.stereotype.Service;

/**
 * Spring bean registered under the name analysisResource. Lombok's RequiredArgsConstructor injects
 * the final repository wrapper, which is the only instance field; every tally map and context is
 * created inside the call that uses it and is not kept between calls.
 */
@Service("analysisResource")
@RequiredArgsConstructor
@Slf4j
public class AnalysisResourceImpl implements AnalysisResource {

    // ES
    private final EsCommonRepositoryWrapper<AlmIssueEntity> esCommonRepositoryWrapper;
    /**
     * Fallback labels used by the resolve*Name helpers when an issue has no status, priority or
     * issue type object, or that object's name is null or blank. Such issues are then counted
     * under a visible category instead of being dropped.
     */
    private static final String UNKNOWN_STATUS = "Unknown Status";
    private static final String UNKNOWN_PRIORITY = "Unknown Priority";
    private static final String UNKNOWN_ISSUETYPE = "Unknown IssueType";

    /**
     * Per-assignee status breakdown, split into right-requirement issues and all other issues.
     * Every assignee found by idAssigneeInfoMap gets a row, even with zero counts, because the
     * rows are driven by the assignee map and not by the issues. Example: an account with two
     * 'Open' and one 'Done' requirement issues plus one other issue gets reqIssueCount 3,
     * notReqIssueCount 1 and totalIssueCount 4.
     */
    @Override
    public List<UniqueAssigneeIssueStatusVO> issueStatusDataByAssignee(ResourceRequestDTO resourceDTO) {
        List<String> accounts = resourceDTO.getAccounts();
        // Account ids arrive Base64-encoded and must be decoded before the Elasticsearch terms
        // filter and isIssueValid compare them with stored accountId values. The decoded list is
        // written back into the caller's DTO, so the DTO leaves this method holding decoded ids.
        if (!ObjectUtils.isEmpty(accounts)) {
            accounts = this.decodeAccountId(accounts);
            resourceDTO.setAccounts(accounts);
        }
        // Only the product and version selection is passed, so the assignee lookup is not narrowed
        // by the account list or the dates in resourceDTO.
        Map<String, UniqueAssigneeVO> assigneeMap = this.idAssigneeInfoMap(resourceDTO.getPdServiceAndIsReq());
        List<AlmIssueEntity> retrieveIssues = this.retrieveRelevantIssues(resourceDTO);
        // An empty hit list returns an immutable empty list at once, not a zero row for each known
        // assignee.
        if (retrieveIssues.isEmpty()) {
            log.info("issueStatusDataByAssignee :: retrieveIssues.size => 0");
            return Collections.emptyList();
        }
        Map<String, Map<String, IssuePropertyVO>> accountIdReqIssueStatusMap = new HashMap<>();
        Map<String, Map<String, IssuePropertyVO>> accountIdNotReqIssueStatusMap = new HashMap<>();
        for (AlmIssueEntity issue : retrieveIssues) {
            // The query already filters on assignee, accounts and updated date. isIssueValid
            // applies the same rules again in memory and also drops issues whose assignee object
            // is null, which protects the getAssignee call below.
            if (!isIssueValid(issue, resourceDTO)) {
                continue;
            }
            String accountId = issue.getAssignee().getAccountId();
            String statusName = resolveStatusName(issue);
            // A right requirement is an issue with isReq TRUE and the requested pdServiceId.
            // Everything else, including linked issues from other products, goes to the not-req
            // tally, and continue keeps each issue in exactly one of the two maps.
            if (isRightReqIssue(issue, resourceDTO)) {
                this.incrementIssueProperty(accountIdReqIssueStatusMap, accountId, statusName);
                continue;
            }
            this.incrementIssueProperty(accountIdNotReqIssueStatusMap, accountId, statusName);
        }
        // Flattens account -> (status -> VO) into account -> list of VOs, which is the shape the
        // row builder sums.
        Map<String, List<IssuePropertyVO>> accountIdReqIssueStatusList = toListMapForEach(accountIdReqIssueStatusMap);
        Map<String, List<IssuePropertyVO>> accountIdNotReqIssueStatusList = toListMapForEach(accountIdNotReqIssueStatusMap);

        List<UniqueAssigneeIssueStatusVO> issueStatusData = this.buildUniqueAssigneeIssueStatusList(
                assigneeMap,
                accountIdReqIssueStatusList,
                accountIdNotReqIssueStatusList
        );

        return this.sortByTotalReqNotReqCountsDesc(issueStatusData);
    }

    /**
     * Converts each inner status map into a list of its values. A null outer map yields an
     * immutable empty map and a null inner map yields an empty list. The lists hold the same VO
     * references as the source maps. Entry order follows the source map's iteration, which for the
     * HashMaps passed in is unspecified, so the status order inside a row is not sorted.
     */
    public static Map<String, List<IssuePropertyVO>> toListMapForEach(Map<String, Map<String, IssuePropertyVO>> accountIdReqIssueStatusMap) {
        if (accountIdReqIssueStatusMap == null) {
            return Collections.emptyMap();
        }

        Map<String, List<IssuePropertyVO>> result = new LinkedHashMap<>();

        for (Map.Entry<String, Map<String, IssuePropertyVO>> entry : accountIdReqIssueStatusMap.entrySet()) {
            Map<String, IssuePropertyVO> inner = entry.getValue();
            List<IssuePropertyVO> list = (inner == null) ? new ArrayList<>() : new ArrayList<>(inner.values());
            result.put(entry.getKey(), list);
        }

        return result;
    }

    /**
     * Sorts in place and returns the same list. Each reversed() flips the whole comparator built
     * so far, so the net order is total count descending, then req count ascending, then not-req
     * count descending. Example: two rows with total 5 and req counts 2 and 4 put the row with 2
     * first.
     */
    private List<UniqueAssigneeIssueStatusVO> sortByTotalReqNotReqCountsDesc(List<UniqueAssigneeIssueStatusVO> issueStatusData) {
        issueStatusData.sort(
                Comparator.comparingLong(UniqueAssigneeIssueStatusVO::getTotalIssueCount).reversed()
                        .thenComparingLong(UniqueAssigneeIssueStatusVO::getReqIssueCount).reversed()
                        .thenComparingLong(UniqueAssigneeIssueStatusVO::getNotReqIssueCount).reversed()
        );

        return issueStatusData;
    }

    /**
     * Builds one row per entry of assigneeVOMap, in that map's iteration order. Count maps keyed
     * by accounts missing from assigneeVOMap are never read, so issues of an assignee the lookup
     * did not return are not reported. Accounts with no counts get immutable empty property lists.
     */
    private List<UniqueAssigneeIssueStatusVO> buildUniqueAssigneeIssueStatusList(
            Map<String, UniqueAssigneeVO> assigneeVOMap,
            Map<String, List<IssuePropertyVO>> reqIssueUniqueIdStatusData,
            Map<String, List<IssuePropertyVO>> nonReqIssueUniqueIdStatusData) {

        List<UniqueAssigneeIssueStatusVO> returnVO = new ArrayList<>();

        for (Map.Entry<String, UniqueAssigneeVO> entry : assigneeVOMap.entrySet()) {
            String key = entry.getKey();
            UniqueAssigneeVO uniqueAssigneeVO = entry.getValue();

            // 각 Map에서 해당 Key에 대한 값 가져오기 (없으면 빈 리스트로 처리)
            List<IssuePropertyVO> reqIssueProperties = reqIssueUniqueIdStatusData.getOrDefault(key, Collections.emptyList());
            List<IssuePropertyVO> notReqIssueProperties = nonReqIssueUniqueIdStatusData.getOrDefault(key, Collections.emptyList());

            // 각 IssuePropertyVO의 value 값의 합계 계산
            Long reqIssueCount = reqIssueProperties.stream().mapToLong(IssuePropertyVO::getValue).sum();
            Long notReqIssueCount = notReqIssueProperties.stream().mapToLong(IssuePropertyVO::getValue).sum();
            // The total is req plus not-req, for example 3 + 1 = 4, and it is the primary sort key
            // afterwards.
            Long totalIssueCount = reqIssueCount + notReqIssueCount;

            // UniqueAssigneeIssueStatusVO 생성
            UniqueAssigneeIssueStatusVO uniqueAssigneeIssueStatusVO = UniqueAssigneeIssueStatusVO.builder()
                    .uniqueAssigneeVO(uniqueAssigneeVO)
                    .totalIssueCount(totalIssueCount)
                    .reqIssueCount(reqIssueCount)
                    .notReqIssueCount(notReqIssueCount)
                    .reqIssueProperties(reqIssueProperties)
                    .notReqIssueProperties(notReqIssueProperties)
                    .build();

            // 빌드된 객체를 리스트에 추가
            returnVO.add(uniqueAssigneeIssueStatusVO);
        }

        return returnVO;
    }

    /**
     * Runs the aggregation against the most recent issue documents and turns its deepest buckets
     * into accountId -> assignee. When several buckets carry the same accountId, computeIfAbsent
     * keeps the first one seen, so later name or email values for that account are ignored. A
     * missing email becomes an empty string, and assigneesByAccountIdIssueProperties depends on
     * that when it calls isEmpty on the email with no null check.
     */
    private Map<String, UniqueAssigneeVO> findAssigneeMap(SimpleQuery<MainGroupDTO> simpleQuery) {
        DocumentAggregations documentAggregations = esCommonRepositoryWrapper.aggregateRecent(simpleQuery);
        List<DocumentBucket> deepestList = documentAggregations.deepestList();
        Map<String, UniqueAssigneeVO> accountIdAssigneeMap = new HashMap<>();
        for (DocumentBucket documentBucket : deepestList) {
            String accountId = documentBucket.valueByName("accountId");
            String name = documentBucket.valueByName("assigneeName");
            String email = documentBucket.valueByName("assigneeEmail");
            accountIdAssigneeMap.computeIfAbsent(accountId, k -> {
                return UniqueAssigneeVO.builder()
                        .accountId(accountId)
                        .name(name)
                        .emailAddress(Optional.ofNullable(email).orElse(""))
                        .build();
            });
        }
        return accountIdAssigneeMap;
    }

    /**
     * Collects the assignees of issues that belong to the product directly and of issues linked to
     * it, then merges the two results. A fresh DTO is filled with only the product selection, so
     * the start date, end date and account filter sent to both queries are those of the fresh DTO,
     * never the caller's.
     */
    private Map<String, UniqueAssigneeVO> idAssigneeInfoMap(ResourceRequestDTO dto) {
        ResourceRequestDTO resourceDTO = new ResourceRequestDTO();
        resourceDTO.setPdServiceAndIsReq(dto.getPdServiceAndIsReq());
        PdServiceAndIsReqDTO pdServiceAndIsReq = resourceDTO.getPdServiceAndIsReq();
        Long pdServiceId = pdServiceAndIsReq.getPdServiceId();
        List<Long> pdServiceVersions = pdServiceAndIsReq.getPdServiceVersions();

        // First aggregation: issues whose own pdServiceId and pdServiceVersions match, grouped by
        // account id, with display name and email as sub-groups.
        Map<String, UniqueAssigneeVO> assigneeMapByPdAndVersionFields = this.findAssigneeMap(SimpleQuery.aggregation(AggregationRequestDTO.builder()
                .mainField("assignee.assignee_accountId.keyword")
                .mainFieldAlias("accountId")
                .addGroup(
                        SubGroupFieldDTO.builder().subFieldAlias("assigneeName").subField("assignee.assignee_displayName.keyword").build(),
                        SubGroupFieldDTO.builder().subFieldAlias("assigneeEmail").subField("assignee.assignee_emailAddress.keyword").build())
                .build()
                )
                .andTermQueryMust("pdServiceId", pdServiceId)
                .andTermsQueryFilter("pdServiceVersions", pdServiceVersions)
                .andRangeQueryFilter(RangeQueryFilter.of("updated").betweenDate(resourceDTO.getStartDate(), resourceDTO.getEndDate()))
                .andExistsQueryFilter("assignee")
                .andTermsQueryFilter("assignee.assignee_accountId.keyword", resourceDTO.getAccounts())
        );
        // Second aggregation: issues linked to the product, matched through
        // linkedIssuePdServiceIds and linkedIssuePdServiceVersions. These are the same fields
        // retrieveRelevantIssues queries for the issues the charts count.
        Map<String, UniqueAssigneeVO> assigneeMapByLinkedFields = this.findAssigneeMap(SimpleQuery.aggregation(AggregationRequestDTO.builder()
                .mainField("assignee.assignee_accountId.keyword")
                .mainFieldAlias("accountId")
                .addGroup(
                        SubGroupFieldDTO.builder().subFieldAlias("assigneeName").subField("assignee.assignee_displayName.keyword").build(),
                        SubGroupFieldDTO.builder().subFieldAlias("assigneeEmail").subField("assignee.assignee_emailAddress.keyword").build())
                .build()
                )
                .andTermsQueryFilter("linkedIssuePdServiceIds", List.of(pdServiceId))
                .andTermsQueryFilter("linkedIssuePdServiceVersions", pdServiceVersions)
                .andRangeQueryFilter(RangeQueryFilter.of("updated").betweenDate(resourceDTO.getStartDate(), resourceDTO.getEndDate()))
                .andExistsQueryFilter("assignee")
                .andTermsQueryFilter("assignee.assignee_accountId.keyword", resourceDTO.getAccounts())
        );
        // The linked-issue map goes in as map1 and the direct-issue map as map2, so for an account
        // found by both queries the direct entry's name is kept.
        Map<String, UniqueAssigneeVO> mergedAssigneeMap =  this.mergeAssigneeMaps(assigneeMapByLinkedFields, assigneeMapByPdAndVersionFields);
        return mergedAssigneeMap;
    }

    /**
     * Starts from a copy of map2 and adds every account that is only in map1. For an account in
     * both maps, map2's VO is kept and changed in place: its email is taken from map1 only when
     * map2's is empty and map1's is not. Example: map2 has account A with '' and map1 has A with
     * an address, so the result holds map2's A object now carrying map1's address. The copy is
     * shallow, so that change is also visible through map2.
     */
    private Map<String, UniqueAssigneeVO> mergeAssigneeMaps(Map<String, UniqueAssigneeVO> map1, Map<String, UniqueAssigneeVO> map2) {
        Map<String, UniqueAssigneeVO> mergedMap = new HashMap<>(map2);
        map1.forEach((accountId, assigneeVO1) -> {
            UniqueAssigneeVO assigneeVO2 = mergedMap.get(accountId);
            if (assigneeVO2 != null) {
                String email1 = assigneeVO1.getEmailAddress();
                String email2 = assigneeVO2.getEmailAddress();
                if (ObjectUtils.isEmpty(email2) && !ObjectUtils.isEmpty(email1)) {
                    assigneeVO2.setEmailAddress(email1);
                }
            } else {
                mergedMap.put(accountId, assigneeVO1);
            }
        });
        return mergedMap;
    }

    /**
     * Overload that wraps the product selection in a new DTO and delegates. The delegate copies
     * only the selection again, so both overloads send identical queries.
     */
    private Map<String, UniqueAssigneeVO> idAssigneeInfoMap(PdServiceAndIsReqDTO pdServiceAndIsReq) {
        ResourceRequestDTO resourceDTO = new ResourceRequestDTO();
        resourceDTO.setPdServiceAndIsReq(pdServiceAndIsReq);

        return this.idAssigneeInfoMap(resourceDTO);
    }

    /**
     * Counts, per assignee, all valid issues and how many of them are right requirements. Example:
     * three issues of which one is a right requirement give issueTotal 3, reqIssueTotal 1 and
     * notReqIssueTotal 2. Unlike issueStatusDataByAssignee, only accounts with at least one
     * counted issue appear, and the output order follows HashMap iteration.
     */
    @Override
    public List<WordCloudExcelVO> wordCloudData(ResourceRequestDTO resourceDTO) {
        List<String> accounts = resourceDTO.getAccounts();
        if (!ObjectUtils.isEmpty(accounts)) {
            accounts = this.decodeAccountId(accounts);
            resourceDTO.setAccounts(accounts);
        }
        Map<String, UniqueAssigneeVO> assigneeMap = this.idAssigneeInfoMap(resourceDTO.getPdServiceAndIsReq());
        List<AlmIssueEntity> retrieveIssues = this.retrieveRelevantIssues(resourceDTO);
        if (retrieveIssues.isEmpty()) {
            log.info("wordCloudData :: retrieveIssues.size => 0");
            return Collections.emptyList();
        }

        Map<String, WordCloudExcelDTO> accountIdWordCloudDTOMap = new HashMap<>();

        for (AlmIssueEntity issue : retrieveIssues) {
            if (!isIssueValid(issue, resourceDTO)) {
                continue;
            }

            String accountId = issue.getAssignee().getAccountId();
            // An existing entry is updated in place. The first issue of an account creates the
            // entry below with all three counters set, so later increments never read a null
            // total.
            if (accountIdWordCloudDTOMap.containsKey(accountId)) {
                WordCloudExcelDTO wordCloudExcelDTO = accountIdWordCloudDTOMap.get(accountId);
                if (isRightReqIssue(issue, resourceDTO)) {
                    wordCloudExcelDTO.setReqIssueTotal(wordCloudExcelDTO.getReqIssueTotal() + 1L);
                } else {
                    wordCloudExcelDTO.setNotReqIssueTotal(wordCloudExcelDTO.getNotReqIssueTotal() + 1L);
                }
                wordCloudExcelDTO.setIssueTotal(wordCloudExcelDTO.getIssueTotal() + 1L);
                continue;
            }

            WordCloudExcelDTO wordCloudExcelDTO = new WordCloudExcelDTO();
            wordCloudExcelDTO.setAccountId(accountId);
            // Precondition: every counted accountId is a key of assigneeMap, because the name is
            // read from the lookup result with no null check.
            wordCloudExcelDTO.setName(assigneeMap.get(accountId).getName());
            wordCloudExcelDTO.setIssueTotal(1L);
            if (isRightReqIssue(issue, resourceDTO)) {
                wordCloudExcelDTO.setReqIssueTotal(1L);
                wordCloudExcelDTO.setNotReqIssueTotal(0L);
            } else {
                wordCloudExcelDTO.setReqIssueTotal(0L);
                wordCloudExcelDTO.setNotReqIssueTotal(1L);
            }
            accountIdWordCloudDTOMap.put(accountId, wordCloudExcelDTO);
        }

        return accountIdWordCloudDTOMap.values().stream().map(WordCloudExcelVO::fromDTO).collect(Collectors.toList());
    }

    /**
     * Builds a stacked horizontal bar chart with one y-axis category per assignee and one series
     * per status. Statuses are counted per account in lists, then stackedHorizontalBarSeriesVO
     * turns them into aligned columns. With no issues the chart comes back with null axis and null
     * series instead of empty lists.
     */
    @Override
    public StackedHorizontalBarChartVO issueStatusStackedBarChartData(ResourceRequestDTO resourceDTO) {

        List<String> accounts = resourceDTO.getAccounts();
        if (!ObjectUtils.isEmpty(accounts)) {
            accounts = this.decodeAccountId(accounts);
            resourceDTO.setAccounts(accounts);
        }
        Map<String, UniqueAssigneeVO> assigneeMap = this.idAssigneeInfoMap(resourceDTO);
        List<AlmIssueEntity> retrieveIssues = this.retrieveRelevantIssues(resourceDTO);
        if (retrieveIssues.isEmpty()) {
            log.info("issueStatusStackedBarChartData :: retrieveIssues.size => 0");
            return StackedHorizontalBarChartVO.builder().yAxisVO(null).series(null).build();
        }
        Map<String, List<IssuePropertyVO>> accountIdIssueStatusListMap = new HashMap<>();
        Set<String> statusNameSet = new HashSet<>();
        for (AlmIssueEntity issue : retrieveIssues) {
            if (!isIssueValid(issue, resourceDTO)) {
                continue;
            }
            String accountId = issue.getAssignee().getAccountId();
            String statusName = resolveStatusName(issue);
            // Collects every status seen for any assignee, so each status gets a series even for
            // assignees that never had it.
            statusNameSet.add(statusName);
            if (accountIdIssueStatusListMap.containsKey(accountId)) {
                List<IssuePropertyVO> issueStatusList = accountIdIssueStatusListMap.get(accountId);
                boolean isStatusFound = false;
                // Linear search by status name in this account's list; a hit increments the
                // existing VO in place and a miss appends a new VO with value 1.
                for (IssuePropertyVO issueStatus : issueStatusList) {
                    if (issueStatus.getName().equals(statusName)) {
                        issueStatus.setValue(issueStatus.getValue() + 1L);
                        isStatusFound = true;
                        break;
                    }
                }
                if (!isStatusFound) {
                    IssuePropertyVO issueStatus = IssuePropertyVO.builder()
                            .name(statusName)
                            .value(1L)
                            .build();
                    issueStatusList.add(issueStatus);
                }
                continue;
            }
            IssuePropertyVO issueStatus = IssuePropertyVO.builder()
                    .name(statusName)
                    .value(1L)
                    .build();
            // The ArrayList copy of List.of makes the list mutable, so later statuses of this
            // account can be appended to it.
            accountIdIssueStatusListMap.put(accountId, new ArrayList<>(List.of(issueStatus)));
        }

        // HashSet and HashMap iteration decide the status order and the assignee order, so neither
        // the series nor the bars are sorted.
        List<String> statusNames = new ArrayList<>(statusNameSet);
        List<UniqueAssigneeVO> assigneeList = this.assigneesByAccountIdIssueProperties(assigneeMap, accountIdIssueStatusListMap);
        // The y-axis labels and every series' data are both built from assigneeList in one order,
        // which keeps the n-th value of each series aligned with the n-th label.
        List<String> assigneeNames = assigneeList.stream().map(UniqueAssigneeVO::getName).collect(Collectors.toList());
        StackedHorizontalBarChartYAxisVO chartYAxisVO = StackedHorizontalBarChartYAxisVO.builder().type("category").data(assigneeNames).build();
        List<StackedHorizontalBarSeriesVO> stackedHorizontalBarSeriesVOS = this.stackedHorizontalBarSeriesVO(statusNames, assigneeList, accountIdIssueStatusListMap);
        return StackedHorizontalBarChartVO.builder()
                .yAxisVO(chartYAxisVO)
                .series(stackedHorizontalBarSeriesVOS).build();

    }

    /**
     * Produces display copies of the assignees that have at least one counted issue, in the
     * iteration order of accountIdIssueProperties. When the email is non-empty, the label gets the
     * user part extracted by ParseUtil appended in parentheses, which separates two assignees with
     * the same display name. Every key must exist in allAssigneeMap and every email must be
     * non-null.
     */
    private List<UniqueAssigneeVO> assigneesByAccountIdIssueProperties(
            Map<String, UniqueAssigneeVO> allAssigneeMap,
            Map<String, List<IssuePropertyVO>> accountIdIssueProperties
    ) {
        List<UniqueAssigneeVO> assignees = new ArrayList<>();
        for (Map.Entry<String, List<IssuePropertyVO>> entry : accountIdIssueProperties.entrySet()) {
            UniqueAssigneeVO uniqueAssigneeVO = allAssigneeMap.get(entry.getKey());
            String nameWithEmailId = uniqueAssigneeVO.getName();
            if (!uniqueAssigneeVO.getEmailAddress().isEmpty()) {
                String emailId = ParseUtil.extractUsernameFromEmail(uniqueAssigneeVO.getEmailAddress());
                nameWithEmailId = nameWithEmailId + " (" + emailId + ")";
            }

            // A new VO is built instead of renaming the shared one, so the assignee map keeps the
            // plain name for other uses.
            UniqueAssigneeVO vo = UniqueAssigneeVO.builder()
                    .accountId(uniqueAssigneeVO.getAccountId())
                    .name(nameWithEmailId)
                    .serverId(uniqueAssigneeVO.getServerId())
                    .emailAddress(uniqueAssigneeVO.getEmailAddress())
                    .build();
            assignees.add(vo);
        }
        return assignees;
    }

    /**
     * For each status builds one 'bar' series whose data holds one value per assignee in the given
     * order, 0 where that assignee never had the status. Example: statuses [Open, Done] and
     * assignees [A, B], with A Open=2 and B Done=1, give Open [2, 0] and Done [0, 1].
     */
    private List<StackedHorizontalBarSeriesVO> stackedHorizontalBarSeriesVO(
            List<String> statusNames,
            List<UniqueAssigneeVO> assignees,
            Map<String, List<IssuePropertyVO>> accountIdIssueProperties
    ) {
        List<StackedHorizontalBarSeriesVO> series = new ArrayList<>();
        for (String statusName : statusNames) {
            List<Long> data = new ArrayList<>();
            for (UniqueAssigneeVO assignee : assignees) {
                List<IssuePropertyVO> issueProperties = accountIdIssueProperties.get(assignee.getAccountId());
                Optional<IssuePropertyVO> issueStatusProperty = issueProperties.stream()
                        .filter(proterty -> proterty.getName().equals(statusName)).findFirst();
                if (issueStatusProperty.isPresent()) {
                    data.add(issueStatusProperty.get().getValue());
                    continue;
                }
                data.add(0L);
            }
            series.add(
                    StackedHorizontalBarSeriesVO.builder()
                            .type("bar")
                            .name(statusName)
                            .data(data)
                            .build()
            );
        }
        return series;
    }

    /// 사람 별 처리한 건수
    /// 파이 차트
    @Override
    public TotalIssueAndPieChartVO findPieChartDataExpand(ResourceRequestDTO resourceDTO) {
        // Two paths produce the slices. When isReq is TRUE, the counts come straight from a terms
        // aggregation on the account field. Otherwise the most recent linked issues are fetched,
        // right requirements are removed and the rest are counted per account in memory. In both
        // paths each slice takes the assignee's name and email from the assignee map.
        PdServiceAndIsReqDTO pdServiceAndIsReq = resourceDTO.getPdServiceAndIsReq();
        Map<String, UniqueAssigneeVO> assigneeMap = this.idAssigneeInfoMap(resourceDTO.getPdServiceAndIsReq());
        List<String> accounts = resourceDTO.getAccounts();

        // Decoding after the assignee lookup does not change that lookup, since it never reads the
        // account list.
        if (!ObjectUtils.isEmpty(accounts)) {
            accounts = this.decodeAccountId(accounts);
            resourceDTO.setAccounts(accounts);
        }
        // For a Boolean, commons-lang3 isEmpty is only a null check, so the condition is
        // equivalent to isReq being TRUE; false and null both take the in-memory path.
        if (!ObjectUtils.isEmpty(pdServiceAndIsReq.getIsReq()) && Boolean.TRUE.equals(pdServiceAndIsReq.getIsReq())) {
            // The aggregation size comes from resourceDTO.getSize(). Unlike the in-memory path,
            // this branch relies only on the query filters and does not apply isIssueValid.
            DocumentAggregations documentAggregations = esCommonRepositoryWrapper.aggregateRecent(
                    SimpleQuery.aggregation(AggregationRequestDTO.builder()
                                    .mainField("assignee.assignee_accountId.keyword")
                                    .mainFieldAlias("accountId")
                                    .size(resourceDTO.getSize())
                                    .build()
                            )
                            .andTermQueryMust("pdServiceId", pdServiceAndIsReq.getPdServiceId())
                            .andTermsQueryFilter("pdServiceVersions", pdServiceAndIsReq.getPdServiceVersions())
                            .andTermQueryMust("isReq", pdServiceAndIsReq.getIsReq())
                            .andTermsQueryFilter("assignee.assignee_accountId.keyword", resourceDTO.getAccounts())
                            .andRangeQueryFilter(RangeQueryFilter.of("updated").betweenDate(resourceDTO.getStartDate(), resourceDTO.getEndDate()))
                            .andExistsQueryFilter("assignee")
            );
            return this.toTotalIssueAndPieChartVO(documentAggregations, assigneeMap);
        }
        List<AlmIssueEntity> almIssueEntities = this.retrieveRelevantIssues(resourceDTO);
        // Removes right requirements, so these slices show only each assignee's other issues.
        List<AlmIssueEntity> retrievedIssues = this.excludeRightReqIssue(almIssueEntities, resourceDTO);
        // The total is taken before the isIssueValid loop, so it includes issues that the loop may
        // skip; slice values count only the issues that pass.
        Long totalDocCounts = (long) retrievedIssues.size();
        if (ObjectUtils.isEmpty(retrievedIssues)) {
            return TotalIssueAndPieChartVO
                    .builder()
                    .totalIssueCount(0L)
                    .assigneeAndIssueCounts(Collections.emptyList())
                    .build();
        }
        Map<String, Long> accountIdIssueCountMap = new HashMap<>();

        for (AlmIssueEntity issue : retrievedIssues) {
            if (!isIssueValid(issue, resourceDTO)) {
                continue;
            }

            String accountId = issue.getAssignee().getAccountId();
            // compute starts each account at 1 and adds 1 for each further issue, so three issues
            // of one account give 3.
            accountIdIssueCountMap.compute(accountId, (k, v) -> (v == null) ? 1L : (long) v + 1L);
        }

        // Slices are sorted by count descending. Ties keep the order in which they come from the
        // HashMap, which is unspecified.
        List<PieChartVO> assigneeAndIssueCounts = accountIdIssueCountMap.entrySet()
                .stream()
                .map(entry -> {
                    String accountId = entry.getKey();
                    Long issueCount = entry.getValue();
                    UniqueAssigneeVO assignee = assigneeMap.get(accountId);

                    return PieChartVO.builder()
                            .name(assignee.getName())
                            .value(issueCount)
                            .serverId(assignee.getServerId())
                            .accountId(accountId)
                            .emailAddress(assignee.getEmailAddress())
                            .build();
                })
                .sorted(Comparator.comparing(PieChartVO::getValue).reversed())
                .collect(Collectors.toList());

        return TotalIssueAndPieChartVO
                .builder()
                .totalIssueCount(totalDocCounts)
                .assigneeAndIssueCounts(assigneeAndIssueCounts)
                .build();
    }

    /// 사람 별 처리한 건수
    /// 바 차트
    @Override
    public List<HorizontalBarChartYAxisAndSeriesVO> findHorizontalBarChartData(ResourceRequestDTO resourceDTO) {
        // Builds three horizontal bar charts (status, priority, issue type) over one set of
        // issues. With isReq TRUE the set is the product's own requirement issues; otherwise it is
        // every linked issue except right requirements. An empty set returns an empty list, not
        // three empty charts.
        PdServiceAndIsReqDTO pdServiceAndIsReq = resourceDTO.getPdServiceAndIsReq();
        List<String> accounts = resourceDTO.getAccounts();
        if (!ObjectUtils.isEmpty(accounts)) {
            accounts = this.decodeAccountId(accounts);
            resourceDTO.setAccounts(accounts);
        }
        Map<String, UniqueAssigneeVO> assigneeMap = this.idAssigneeInfoMap(resourceDTO);
        List<AlmIssueEntity> retrievedIssues;

        if (!ObjectUtils.isEmpty(pdServiceAndIsReq.getIsReq()) && Boolean.TRUE.equals(pdServiceAndIsReq.getIsReq())) {
            // retrieveReqIssues matches the issue's own pdServiceId and isReq fields instead of
            // the linked-issue fields.
            retrievedIssues = this.retrieveReqIssues(resourceDTO);
        } else {
            List<AlmIssueEntity> almIssueEntities = this.retrieveRelevantIssues(resourceDTO);
            retrievedIssues = this.excludeRightReqIssue(almIssueEntities, resourceDTO);
        }
        if (retrievedIssues.isEmpty()) {
            return Collections.emptyList();
        }
        return this.getHorizontalBarChartYAxisAndSeriesVOS(resourceDTO, retrievedIssues, assigneeMap);
    }

    /**
     * Tallies one account -> (name -> count) map per dimension in a single pass. For each
     * dimension it then derives the y-axis categories and the per-assignee series from the same
     * list, so the series data lines up with the axis. The result always has three entries, in the
     * order status, priority, issuetype.
     */
    @NotNull
    private List<HorizontalBarChartYAxisAndSeriesVO> getHorizontalBarChartYAxisAndSeriesVOS(
            ResourceRequestDTO resourceDTO, List<AlmIssueEntity> retrievedIssues, Map<String, UniqueAssigneeVO> assigneeMap) {
        Map<String, Map<String, IssuePropertyVO>> accountIdIssueStatusMap = new HashMap<>();
        Map<String, Map<String, IssuePropertyVO>> accountIdIssuePriorityMap = new HashMap<>();
        Map<String, Map<String, IssuePropertyVO>> accountIdIssueTypeMap = new HashMap<>();
        for (AlmIssueEntity issue : retrievedIssues) {
            if (!isIssueValid(issue, resourceDTO)) {
                continue;
            }
            String accountId = issue.getAssignee().getAccountId();
            String statusName = resolveStatusName(issue);
            String priorityName = resolvePriorityName(issue);
            String issueTypeName = resolveIssueTypeName(issue);
            // Each valid issue adds exactly 1 to each of its three dimensions, so for any account
            // the status, priority and issue-type counts have equal sums.
            this.incrementIssueProperty(accountIdIssueStatusMap, accountId, statusName);
            this.incrementIssueProperty(accountIdIssuePriorityMap, accountId, priorityName);
            this.incrementIssueProperty(accountIdIssueTypeMap, accountId, issueTypeName);
        }
        List<AssigneeIssuePropertiesVO> issueStatusList = this.buildAssigneeIssuePropertiesList(
                accountIdIssueStatusMap, assigneeMap);
        List<AssigneeIssuePropertiesVO> issuePriorityList = this.buildAssigneeIssuePropertiesList(
                accountIdIssuePriorityMap, assigneeMap);
        List<AssigneeIssuePropertiesVO> issueTypeList = this.buildAssigneeIssuePropertiesList(
                accountIdIssueTypeMap, assigneeMap);
        HorizontalBarChartYAxisVO issueStatusHorizontalBarChartYAxisVO = this.toHorizontalBarChartYAxisVO(issueStatusList);
        HorizontalBarChartYAxisVO issuePriorityHorizontalBarChartYAxisVO = this.toHorizontalBarChartYAxisVO(issuePriorityList);
        HorizontalBarChartYAxisVO issueTypeHorizontalBarChartYAxisVO = this.toHorizontalBarChartYAxisVO(issueTypeList);
        List<HorizontalBarChartSeriesVO> issueStatusHorizontalBarChartSeries = this.toHorizontalBarChartSeries(issueStatusList, issueStatusHorizontalBarChartYAxisVO);
        List<HorizontalBarChartSeriesVO> issuePriorityHorizontalBarChartSeries = this.toHorizontalBarChartSeries(issuePriorityList, issuePriorityHorizontalBarChartYAxisVO);
        List<HorizontalBarChartSeriesVO> issueTypeHorizontalBarChartSeries = this.toHorizontalBarChartSeries(issueTypeList, issueTypeHorizontalBarChartYAxisVO);

        List<HorizontalBarChartYAxisAndSeriesVO> horizontalBarChartYAxisAndSeriesVOList = new ArrayList<>();
        horizontalBarChartYAxisAndSeriesVOList.add(
                HorizontalBarChartYAxisAndSeriesVO.builder()
                        .name("status")
                        .yAxisVO(issueStatusHorizontalBarChartYAxisVO)
                        .series(issueStatusHorizontalBarChartSeries)
                        .build()
        );
        horizontalBarChartYAxisAndSeriesVOList.add(
                HorizontalBarChartYAxisAndSeriesVO.builder()
                        .name("priority")
                        .yAxisVO(issuePriorityHorizontalBarChartYAxisVO)
                        .series(issuePriorityHorizontalBarChartSeries)
                        .build()
        );
        horizontalBarChartYAxisAndSeriesVOList.add(
                HorizontalBarChartYAxisAndSeriesVO.builder()
                        .name("issuetype")
                        .yAxisVO(issueTypeHorizontalBarChartYAxisVO)
                        .series(issueTypeHorizontalBarChartSeries)
                        .build()
        );
        return horizontalBarChartYAxisAndSeriesVOList;
    }

    /// 사람 별 처리한
    /// 바 차트
    @Override
    public ReqAndNotReqHorizontalBarChartVO findHorizontalBarChartDataBySameAccounts(ResourceRequestDTO resourceDTO) {
        // Produces the same three-dimension bar charts, but a single pass splits each valid issue
        // into a right-requirement group and a not-requirement group, giving six tallies. Each
        // group's list holds status, priority and issuetype in that order. When nothing is
        // fetched, the VO is built with neither list set.
        List<String> accounts = resourceDTO.getAccounts();
        if (!ObjectUtils.isEmpty(accounts)) {
            accounts = this.decodeAccountId(accounts);
            resourceDTO.setAccounts(accounts);
        }
        Map<String, UniqueAssigneeVO> assigneeMap = this.idAssigneeInfoMap(resourceDTO);
        List<AlmIssueEntity> retrieveIssues = this.retrieveRelevantIssues(resourceDTO);
        if (retrieveIssues.isEmpty()) {
            log.info("findHorizontalBarCartData :: retrieveIssues.size => 0");
            return ReqAndNotReqHorizontalBarChartVO.builder().build();
        }
        Map<String, Map<String, IssuePropertyVO>> reqAccountIdIssueStatusMap = new HashMap<>();
        Map<String, Map<String, IssuePropertyVO>> reqAccountIdIssuePriorityMap = new HashMap<>();
        Map<String, Map<String, IssuePropertyVO>> reqAccountIdIssueTypeMap = new HashMap<>();
        Map<String, Map<String, IssuePropertyVO>> notReqAccountIdIssueStatusMap = new HashMap<>();
        Map<String, Map<String, IssuePropertyVO>> notReqAccountIdIssuePriorityMap = new HashMap<>();
        Map<String, Map<String, IssuePropertyVO>> notReqAccountIdIssueTypeMap = new HashMap<>();
        for (AlmIssueEntity issue : retrieveIssues) {
            if (!isIssueValid(issue, resourceDTO)) {
                continue;
            }
            String accountId = issue.getAssignee().getAccountId();
            String statusName = resolveStatusName(issue);
            String priorityName = resolvePriorityName(issue);
            String issueTypeName = resolveIssueTypeName(issue);
            // A right requirement feeds only the req maps, and continue keeps it out of the
            // not-req maps, so each issue is counted in exactly one group.
            if (this.isRightReqIssue(issue, resourceDTO)) {
                this.incrementIssueProperty(reqAccountIdIssueStatusMap, accountId, statusName);
                this.incrementIssueProperty(reqAccountIdIssuePriorityMap, accountId, priorityName);
                this.incrementIssueProperty(reqAccountIdIssueTypeMap, accountId, issueTypeName);
                continue;
            }
            this.incrementIssueProperty(notReqAccountIdIssueStatusMap, accountId, statusName);
            this.incrementIssueProperty(notReqAccountIdIssuePriorityMap, accountId, priorityName);
            this.incrementIssueProperty(notReqAccountIdIssueTypeMap, accountId, issueTypeName);
        }
        List<AssigneeIssuePropertiesVO> reqIssueStatusList = this.buildAssigneeIssuePropertiesList(
                reqAccountIdIssueStatusMap, assigneeMap);
        List<AssigneeIssuePropertiesVO> reqIssuePriorityList = this.buildAssigneeIssuePropertiesList(
                reqAccountIdIssuePriorityMap, assigneeMap);
        List<AssigneeIssuePropertiesVO> reqIssueTypeList = this.buildAssigneeIssuePropertiesList(
                reqAccountIdIssueTypeMap, assigneeMap);
        List<AssigneeIssuePropertiesVO> notReqIssueStatusList = this.buildAssigneeIssuePropertiesList(
                notReqAccountIdIssueStatusMap, assigneeMap);
        List<AssigneeIssuePropertiesVO> notReqIssuePriorityList = this.buildAssigneeIssuePropertiesList(
                notReqAccountIdIssuePriorityMap, assigneeMap);
        List<AssigneeIssuePropertiesVO> notReqIssueTypeList = this.buildAssigneeIssuePropertiesList(
                notReqAccountIdIssueTypeMap, assigneeMap);
        // Each group's y-axis comes from its own tallies, so the req and not-req charts can list
        // different categories.
        HorizontalBarChartYAxisVO reqIssueStatusHorizontalBarChartYAxisVO = this.toHorizontalBarChartYAxisVO(reqIssueStatusList);
        HorizontalBarChartYAxisVO reqIssuePriorityHorizontalBarChartYAxisVO = this.toHorizontalBarChartYAxisVO(reqIssuePriorityList);
        HorizontalBarChartYAxisVO reqIssueTypeHorizontalBarChartYAxisVO = this.toHorizontalBarChartYAxisVO(reqIssueTypeList);
        HorizontalBarChartYAxisVO notReqIssueStatusHorizontalBarChartYAxisVO = this.toHorizontalBarChartYAxisVO(notReqIssueStatusList);
        HorizontalBarChartYAxisVO notReqIssuePriorityHorizontalBarChartYAxisVO = this.toHorizontalBarChartYAxisVO(notReqIssuePriorityList);
        HorizontalBarChartYAxisVO notReqIssueTypeHorizontalBarChartYAxisVO = this.toHorizontalBarChartYAxisVO(notReqIssueTypeList);
        List<HorizontalBarChartSeriesVO> reqIssueStatusHorizontalBarChartSeries =
                this.toHorizontalBarChartSeries(reqIssueStatusList, reqIssueStatusHorizontalBarChartYAxisVO);
        List<HorizontalBarChartSeriesVO> reqIssuePriorityHorizontalBarChartSeries =
                this.toHorizontalBarChartSeries(reqIssuePriorityList, reqIssuePriorityHorizontalBarChartYAxisVO);
        List<HorizontalBarChartSeriesVO> reqIssueTypeHorizontalBarChartSeries =
                this.toHorizontalBarChartSeries(reqIssueTypeList, reqIssueTypeHorizontalBarChartYAxisVO);
        List<HorizontalBarChartSeriesVO> notReqIssueStatusHorizontalBarChartSeries =
                this.toHorizontalBarChartSeries(notReqIssueStatusList, notReqIssueStatusHorizontalBarChartYAxisVO);
        List<HorizontalBarChartSeriesVO> notReqIssuePriorityHorizontalBarChartSeries =
                this.toHorizontalBarChartSeries(notReqIssuePriorityList, notReqIssuePriorityHorizontalBarChartYAxisVO);
        List<HorizontalBarChartSeriesVO> notReqIssueTypeHorizontalBarChartSeries =
                this.toHorizontalBarChartSeries(notReqIssueTypeList, notReqIssueTypeHorizontalBarChartYAxisVO);
        List<HorizontalBarChartYAxisAndSeriesVO> reqChartYAxisAndSeriesVOList = new ArrayList<>();
        List<HorizontalBarChartYAxisAndSeriesVO> notReqChartYAxisAndSeriesVOList = new ArrayList<>();
        reqChartYAxisAndSeriesVOList.add(
                HorizontalBarChartYAxisAndSeriesVO.builder()
                        .name("status")
                        .yAxisVO(reqIssueStatusHorizontalBarChartYAxisVO)
                        .series(reqIssueStatusHorizontalBarChartSeries)
                        .build()
        );
        reqChartYAxisAndSeriesVOList.add(
                HorizontalBarChartYAxisAndSeriesVO.builder()
                        .name("priority")
                        .yAxisVO(reqIssuePriorityHorizontalBarChartYAxisVO)
                        .series(reqIssuePriorityHorizontalBarChartSeries)
                        .build()
        );
        reqChartYAxisAndSeriesVOList.add(
                HorizontalBarChartYAxisAndSeriesVO.builder()
                        .name("issuetype")
                        .yAxisVO(reqIssueTypeHorizontalBarChartYAxisVO)
                        .series(reqIssueTypeHorizontalBarChartSeries)
                        .build()
        );
        notReqChartYAxisAndSeriesVOList.add(
                HorizontalBarChartYAxisAndSeriesVO.builder()
                        .name("status")
                        .yAxisVO(notReqIssueStatusHorizontalBarChartYAxisVO)
                        .series(notReqIssueStatusHorizontalBarChartSeries)
                        .build()
        );
        notReqChartYAxisAndSeriesVOList.add(
                HorizontalBarChartYAxisAndSeriesVO.builder()
                        .name("priority")
                        .yAxisVO(notReqIssuePriorityHorizontalBarChartYAxisVO)
                        .series(notReqIssuePriorityHorizontalBarChartSeries)
                        .build()
        );
        notReqChartYAxisAndSeriesVOList.add(
                HorizontalBarChartYAxisAndSeriesVO.builder()
                        .name("issuetype")
                        .yAxisVO(notReqIssueTypeHorizontalBarChartYAxisVO)
                        .series(notReqIssueTypeHorizontalBarChartSeries)
                        .build()
        );
        return ReqAndNotReqHorizontalBarChartVO.builder()
                .reqChartYAxisAndSeriesVOList(reqChartYAxisAndSeriesVOList)
                .notReqChartYAxisAndSeriesVOList(notReqChartYAxisAndSeriesVOList)
                .build();
    }

    /**
     * Adds one to the counter of propertyName for accountId, creating the account's inner map and
     * the VO on first use. A null or blank name would be labelled UNKNOWN on the VO while the map
     * key stays the raw name; the callers here pass resolve*Name results, which are never blank.
     * The VO is changed in place, so lists built from the same map show the new value.
     */
    private void incrementIssueProperty(
            Map<String, Map<String, IssuePropertyVO>> targetMap,
            String accountId,
            String propertyName
    ) {
        String key = (propertyName == null || propertyName.isBlank()) ? "UNKNOWN" : propertyName;
        Map<String, IssuePropertyVO> innerMap = targetMap.computeIfAbsent(accountId, k -> new HashMap<>());

        innerMap.compute(propertyName, (k, vo) -> {
            if (vo == null) {
                return IssuePropertyVO.builder()
                        .name(key)
                        .value(1L)
                        .build();
            }
            vo.setValue(vo.getValue() + 1L);
            return vo;
        });
    }

    /**
     * Turns account -> (name -> VO) into one AssigneeIssuePropertiesVO per account. An account
     * missing from assigneeMap falls back to its accountId as the name, with null serverId and
     * email, so its tally is still reported. The property list is a new ArrayList over the shared
     * VOs.
     */
    private List<AssigneeIssuePropertiesVO> buildAssigneeIssuePropertiesList(
            Map<String, Map<String, IssuePropertyVO>> accountIdToProperties,
            Map<String, UniqueAssigneeVO> assigneeMap
    ) {
        List<AssigneeIssuePropertiesVO> result = new ArrayList<>();

        for (Map.Entry<String, Map<String, IssuePropertyVO>> entry : accountIdToProperties.entrySet()) {
            String accountId = entry.getKey();
            Map<String, IssuePropertyVO> properties = entry.getValue();
            UniqueAssigneeVO assignee = assigneeMap.get(accountId);
            String name = (assignee != null) ? assignee.getName() : accountId;
            String serverId = (assignee != null) ? assignee.getServerId() : null;
            String emailAddress = (assignee != null) ? assignee.getEmailAddress() : null;

            AssigneeIssuePropertiesVO vo = AssigneeIssuePropertiesVO.builder()
                    .name(name)
                    .serverId(serverId)
                    .accountId(accountId)
                    .emailAddress(emailAddress)
                    .issueProperties(new ArrayList<>(properties != null ? properties.values() : List.of()))
                    .build();

            result.add(vo);
        }
        return result;
    }

    /// 사람별로 요구사항과 비요구사항을 처리한 비율
    @Override
    public ReqAndNotReqPieChartVO findPieChartData(ResourceRequestDTO resourceDTO) {
        // Returns two pies per call: how many right-requirement issues and how many other issues
        // each assignee handled. Each valid issue increments exactly one PieChartDTO, which the
        // first issue of that account in that group creates with value 1. Both lists are then
        // sorted and totalled by totalIssueAndPieChartVOFromPieChartList.
        List<String> accounts = resourceDTO.getAccounts();
        if (!ObjectUtils.isEmpty(accounts)) {
            accounts = this.decodeAccountId(accounts);
            resourceDTO.setAccounts(accounts);
        }
        Map<String, UniqueAssigneeVO> assigneeMap = this.idAssigneeInfoMap(resourceDTO);
        List<AlmIssueEntity> retrieveIssues = this.retrieveRelevantIssues(resourceDTO);
        if (retrieveIssues.isEmpty()) {
            log.info("findPieChartData :: retrieveIssues.size => 0");
            return ReqAndNotReqPieChartVO.builder().build();
        }

        Map<String, PieChartDTO> accountIdReqIssuePieChartDTOMap = new HashMap<>();
        Map<String, PieChartDTO> accountIdNotReqIssuePieChartDTOMap = new HashMap<>();
        for (AlmIssueEntity issue : retrieveIssues) {
            if (!isIssueValid(issue, resourceDTO)) {
                continue;
            }
            String accountId = issue.getAssignee().getAccountId();
            if (this.isRightReqIssue(issue, resourceDTO)) {
                if (accountIdReqIssuePieChartDTOMap.containsKey(accountId)) {
                    PieChartDTO pieChartDTO = accountIdReqIssuePieChartDTOMap.get(accountId);
                    pieChartDTO.setValue(pieChartDTO.getValue() + 1L);
                    continue;
                }

                // Name and email come from assigneeMap, which must contain the account; a null
                // email is stored as an empty string.
                accountIdReqIssuePieChartDTOMap.put(accountId, PieChartDTO.builder()
                        .name(assigneeMap.get(accountId).getName())
                        .accountId(accountId)
                        .emailAddress(Optional.ofNullable(assigneeMap.get(accountId).getEmailAddress()).orElse(""))
                        .value(1L)
                        .build());

                continue;
            }

            if (accountIdNotReqIssuePieChartDTOMap.containsKey(accountId)) {
                PieChartDTO pieChartDTO = accountIdNotReqIssuePieChartDTOMap.get(accountId);
                pieChartDTO.setValue(pieChartDTO.getValue() + 1L);
                continue;
            }

            accountIdNotReqIssuePieChartDTOMap.put(accountId, PieChartDTO.builder()
                    .name(assigneeMap.get(accountId).getName())
                    .accountId(accountId)
                    .emailAddress(Optional.ofNullable(assigneeMap.get(accountId).getEmailAddress()).orElse(""))
                    .value(1L)
                    .build());
        }

        // These lists come from HashMap values and stay unordered until the helper sorts them.
        List<PieChartVO> reqIssuePieChartVOList = accountIdReqIssuePieChartDTOMap.values()
                .stream()
                .map(PieChartVO::fromDTO)
                .collect(Collectors.toList());
        List<PieChartVO> notReqIssuePieChartVOList = accountIdNotReqIssuePieChartDTOMap.values()
                .stream().map(PieChartVO::fromDTO)
                .collect(Collectors.toList());

        return ReqAndNotReqPieChartVO.builder()
                .reqPieChartVO(this.totalIssueAndPieChartVOFromPieChartList(reqIssuePieChartVOList))
                .notReqPieChartVO(this.totalIssueAndPieChartVOFromPieChartList(notReqIssuePieChartVOList))
                .build();
    }

    /**
     * Sorts the given list in place by value descending and sums the values into the total, so
     * slices 5, 2 and 1 give total 8. A null or empty list yields total 0 with an immutable empty
     * list.
     */
    private TotalIssueAndPieChartVO totalIssueAndPieChartVOFromPieChartList(List<PieChartVO> pieChartVOList) {
        if (ObjectUtils.isEmpty(pieChartVOList)) {
            return TotalIssueAndPieChartVO.builder()
                    .totalIssueCount(0L)
                    .assigneeAndIssueCounts(Collections.emptyList())
                    .build();
        }
        pieChartVOList.sort(Comparator.comparing(PieChartVO::getValue).reversed());
        Long totalIssueCount = pieChartVOList.stream().mapToLong(PieChartVO::getValue).sum();
        return TotalIssueAndPieChartVO.builder()
                .totalIssueCount(totalIssueCount)
                .assigneeAndIssueCounts(pieChartVOList)
                .build();
    }

    /**
     * Maps each deepest aggregation bucket to a slice whose value is that bucket's document count
     * under the accountId alias; the id and name come from the assignee map. The total is the
     * query's hit count, not a sum over buckets. An empty or null email is left off the slice, and
     * slices keep the bucket order without further sorting.
     */
    private TotalIssueAndPieChartVO toTotalIssueAndPieChartVO(DocumentAggregations documentAggregations,
                                                              Map<String, UniqueAssigneeVO> assigneeMap) {
        List<PieChartVO> assigneeAndIssueCounts = new ArrayList<>();
        List<DocumentBucket> documentBuckets = documentAggregations.deepestList();
        for (DocumentBucket doc : documentBuckets) {
            PieChartVO.PieChartVOBuilder pieChartVOBuilder = PieChartVO.builder();
            String accountId = doc.valueByName("accountId");
            UniqueAssigneeVO assigneeInfo = assigneeMap.get(accountId);
            pieChartVOBuilder.accountId(assigneeInfo.getAccountId())
                    .name(assigneeInfo.getName())
                    .value(doc.countByName("accountId"));
            String assigneeEmail = assigneeInfo.getEmailAddress();
            if (assigneeEmail != null && !assigneeEmail.isEmpty()) {
                pieChartVOBuilder.emailAddress(assigneeEmail);
            }
            assigneeAndIssueCounts.add(pieChartVOBuilder.build());
        }

        TotalIssueAndPieChartVO.TotalIssueAndPieChartVOBuilder totalIssueAndPieChartVOBuilder = TotalIssueAndPieChartVO.builder();
        totalIssueAndPieChartVOBuilder.totalIssueCount(documentAggregations.getTotalHits());
        totalIssueAndPieChartVOBuilder.assigneeAndIssueCounts(assigneeAndIssueCounts);
        return totalIssueAndPieChartVOBuilder.build();
    }

    /**
     * Emits one 'bar' series per assignee whose data follows the y-axis category order, with 0 for
     * categories that assignee lacks. Example: axis [High, Low] and an assignee with Low=3 give
     * data [0, 3]. If one assignee's properties repeat a name, the later value wins, and a null
     * email becomes an empty string.
     */
    private List<HorizontalBarChartSeriesVO> toHorizontalBarChartSeries(List<AssigneeIssuePropertiesVO> assigneeIssuePropertyVOsList,
                                                                        HorizontalBarChartYAxisVO horizontalBarChartYAxisVO) {
        List<HorizontalBarChartSeriesVO> horizontalBarChartSeries = new ArrayList<>();
        List<String> propertyNames = horizontalBarChartYAxisVO.getData();
        for (AssigneeIssuePropertiesVO assigneeIssuePropertiesVO : assigneeIssuePropertyVOsList) {
            HorizontalBarChartSeriesVO.HorizontalBarChartSeriesVOBuilder horizontalBarChartSeriesVOBuilder =
                    HorizontalBarChartSeriesVO.builder()
                            .name(assigneeIssuePropertiesVO.getName())
                            .accountId(assigneeIssuePropertiesVO.getAccountId())
                            .emailAddress(Optional.ofNullable(assigneeIssuePropertiesVO.getEmailAddress()).orElse(""))
                            .type("bar");
            List<IssuePropertyVO> issueProperties = assigneeIssuePropertiesVO.getIssueProperties();
            Map<String, Long> issuePropertyMap = issueProperties.stream()
                    .collect(Collectors.toMap(
                            IssuePropertyVO::getName,
                            IssuePropertyVO::getValue,
                            (a, b) -> b,
                            LinkedHashMap::new));
            horizontalBarChartSeriesVOBuilder.data(propertyNames.stream()
                    .map(propertyName -> issuePropertyMap.getOrDefault(propertyName, 0L))
                    .collect(Collectors.toList()));

            horizontalBarChartSeries.add(horizontalBarChartSeriesVOBuilder.build());
        }
        return horizontalBarChartSeries;
    }

    /**
     * Gathers the distinct property names across all assignees. The order comes from a HashSet, so
     * the categories are not sorted.
     */
    private HorizontalBarChartYAxisVO toHorizontalBarChartYAxisVO(List<AssigneeIssuePropertiesVO> assigneeIssuePropertyVOS) {
        Set<String> propertyNameSet = assigneeIssuePropertyVOS.stream()
                .flatMap(issueProperties -> issueProperties.getIssueProperties().stream())
                .map(IssuePropertyVO::getName)
                .collect(Collectors.toSet());
        List<String> propertyNames = new ArrayList<>(propertyNameSet);
        return HorizontalBarChartYAxisVO.builder()
                .type("category")
                .data(propertyNames)
                .build();
    }

    /**
     * Returns the merged assignee map's values in unspecified order. The request's accounts are
     * not decoded here, and idAssigneeInfoMap does not read them.
     */
    @Override
    public List<UniqueAssigneeVO> findAssigneesInfo(ResourceRequestDTO resourceDTO) {
        Map<String, UniqueAssigneeVO> uniquedAssigneeMap = this.idAssigneeInfoMap(resourceDTO);
        return new ArrayList<>(uniquedAssigneeMap.values());
    }

    /**
     * Base64-decodes each id with the standard decoder and builds the string with the platform
     * default charset; an id that is not valid Base64 makes decode throw IllegalArgumentException.
     * Example: 'YWJj' decodes to 'abc'. The order and any duplicates are preserved.
     */
    private List<String> decodeAccountId(List<String> accountIdList) {
        List<String> decodedList = new ArrayList<>();
        for (String accountId : accountIdList) {
            String decoded = new String(Base64.getDecoder().decode(accountId));
            decodedList.add(decoded);
        }
        return decodedList;
    }

    // -------------------------------------------------------------
    // PD별 대쉬보드 TiMeSo 처리 TreeMap Chart (V3)
    // 조회되는 Issue 종류별로 분리하여 처리
    // -------------------------------------------------------------
    @Override
    public List<TreeMapWorkerVO> findTreeMapChartDataV3(ResourceWithVersionIdNamesDTO dto) {
        // Tree map of how many distinct issues each worker contributed to each right requirement.
        // Issues are fetched without any assignee or account filter, so requirements and subtasks
        // without an assignee can still be found as link targets; only issues passing isIssueValid
        // earn contributions. Only size, the product selection and the accounts are copied, and
        // the accounts are used as given, with no Base64 decoding.
        ResourceRequestDTO resourceDTO = new ResourceRequestDTO();
        resourceDTO.setSize(dto.getSize());
        resourceDTO.setPdServiceAndIsReq(dto.getPdServiceAndIsReq());
        resourceDTO.setAccounts(dto.getAccounts());

        List<AlmIssueEntity> retrieveIssues = this.retrieveRelevantIssuesRegardsLessOfAssignee(resourceDTO);
        if (retrieveIssues.isEmpty()) {
            log.info("findTreeMapChartDataV3 :: retrieveIssues.size => 0");
            return Collections.emptyList();
        }

        // Context holding every lookup map for one request. It is built per call and passed down
        // rather than kept in fields.
        TreeMapContextV3 context = TreeMapContextV3.builder()
                .rightReqIssues(new HashMap<>())
                .rightSubtask(new HashMap<>())
                .notReqIssuesHasPd(new HashMap<>())
                .justLinkedKeyIssues(new HashMap<>())
                .issueTypeCache(new HashMap<>())  // 구분 결과 캐시
                .reqInfoCache(new HashMap<>())    // Req 정보 캐시
                .contributionMap(new HashMap<>())
                .processedIssuesByAssignee(new HashMap<>())
                .pdServiceId(resourceDTO.getPdServiceAndIsReq().getPdServiceId())
                .versionIdNames(dto.getVersionIdNames())
                .workerTaskMap(new HashMap<>())
                .build();

        // 1단계: 모든 이슈를 분석하여 타입 결정 및 저장
        for (AlmIssueEntity issue : retrieveIssues) {
            // Classification covers every fetched issue before the validity filter, because later
            // lookups by recentId must find requirements and subtasks whoever owns them. The class
            // is cached by recentId so the third step does not classify again.
            IssueTypeV3 type = this.categorizeIssueV3(issue, resourceDTO, context.getPdServiceId());
            context.getIssueTypeCache().put(issue.getRecentId(), type);
            this.storeIssueByTypeForTreeMapV3(issue, type, context);
        }

        // 2단계: RIGHT_REQ Issue들의 표시 정보 사전 캐싱
        this.cacheReqDisplayInfo(context);

        // 3단계: 결정된 타입에 따라 Issue 처리
        for (AlmIssueEntity issue : retrieveIssues) {
            // Only here are unassigned, out-of-filter or out-of-range issues dropped. isIssueValid
            // also ensures the non-null assignee that processIssueByType reads.
            if (!isIssueValid(issue, resourceDTO)) {
                continue;
            }

            IssueTypeV3 type = context.getIssueTypeCache().get(issue.getRecentId());
            this.processIssueByType(issue, type, context);
        }

        // A size of 0 or less returns every worker.
        return this.buildSortedResultForTreeMap(context, dto.getSize());
    }

    /**
     * Files the issue into exactly one lookup map keyed by recentId. Both linked classes share
     * justLinkedKeyIssues, which is where linked subtasks look for their parent. A later issue
     * with the same recentId replaces the earlier one.
     */
    private void storeIssueByTypeForTreeMapV3(AlmIssueEntity issue, IssueTypeV3 type, TreeMapContextV3 context) {
        String recentId = issue.getRecentId();

        switch (type) {
            case RIGHT_REQ:
                context.getRightReqIssues().put(recentId, issue);
                break;
            case RIGHT_SUBTASK:
                context.getRightSubtask().put(recentId, issue);
                break;
            case NOT_REQ_WITH_PD:
                context.getNotReqIssuesHasPd().put(recentId, issue);
                break;
            case LINKED_ONLY:
            case LINKED_SUBTASK:
                context.getJustLinkedKeyIssues().put(recentId, issue);
                break;
        }
    }

    /**
     * Computes each right requirement's task label once, keyed by issue key; for example versions
     * 'v1,v2' and summary 'Login' give '[ v1,v2 ] - Login'. When two requirement issues share a
     * key, the first one iterated supplies the label.
     */
    private void cacheReqDisplayInfo(TreeMapContextV3 context) {
        // RIGHT_REQ에 대한 표시 정보를 미리 계산하여 캐시
        for (AlmIssueEntity reqIssue : context.getRightReqIssues().values()) {
            String reqKey = reqIssue.getKey();
            if (!context.getReqInfoCache().containsKey(reqKey)) {
                String versionNames = getVersionName(reqIssue.getPdServiceVersions(), context.getVersionIdNames());
                String summary = reqIssue.getSummary() != null ? reqIssue.getSummary() : "Requirement-Issue not found.";

                ReqDisplayInfo info = ReqDisplayInfo.builder()
                        .reqKey(reqKey)
                        .versionNames(versionNames)
                        .summary(summary)
                        .displayName("[ " + versionNames + " ] - " + summary)
                        .build();

                context.getReqInfoCache().put(reqKey, info);
            }
        }
    }

    /**
     * Credits the issue's assignee according to its class. A right requirement credits its own
     * key, and a right subtask credits its parent requirement when that parent was fetched. Every
     * class then credits the requirements reached through its links, and linked subtasks also
     * credit those linked from their parent.
     */
    private void processIssueByType(AlmIssueEntity issue, IssueTypeV3 type, TreeMapContextV3 context) {
        String accountId = issue.getAssignee().getAccountId();
        String displayName = issue.getAssignee().getDisplayName();

        switch (type) {
            case RIGHT_REQ:
                this.addContribution(accountId, displayName, issue.getKey(), issue.getRecentId(), context);
                this.processLinkedIssuesForTreeMapV3(issue, accountId, displayName, context);
                break;

            case RIGHT_SUBTASK:
                // The parent is found by rebuilding its recentId from this subtask's prefix and
                // parentReqKey. If that parent is not among the right requirements, only the link
                // credits below apply.
                AlmIssueEntity parentReq = this.findParentReqIssue(issue, context);
                if (parentReq != null) {
                    this.addContribution(accountId, displayName, parentReq.getKey(), issue.getRecentId(), context);
                }
                this.processLinkedIssuesForTreeMapV3(issue, accountId, displayName, context);
                break;

            case NOT_REQ_WITH_PD:
            case LINKED_ONLY:
                this.processLinkedIssuesForTreeMapV3(issue, accountId, displayName, context);
                break;

            case LINKED_SUBTASK:
                this.processLinkedIssuesForTreeMapV3(issue, accountId, displayName, context);
                this.processParentLinkedIssues(issue, accountId, displayName, context);
                break;
        }
    }

    /**
     * Searches only the right requirements, so a subtask whose parent is itself a subtask or a
     * non-requirement gets null.
     */
    private AlmIssueEntity findParentReqIssue(AlmIssueEntity subtask, TreeMapContextV3 context) {
        String parentReqRecentId = getRecentIdFromSubLinkIssue(subtask);
        return context.getRightReqIssues().get(parentReqRecentId);
    }

    /**
     * Resolves a linked recentId to the requirement it counts toward: the requirement itself or,
     * for a right subtask, that subtask's parent requirement. Any other target yields null and
     * earns no credit.
     */
    private AlmIssueEntity findReqFromLinkedIssue(String linkedRecentId, TreeMapContextV3 context) {
        // RIGHT_REQ 확인
        AlmIssueEntity reqIssue = context.getRightReqIssues().get(linkedRecentId);
        if (reqIssue != null) {
            return reqIssue;
        }

        // RIGHT_SUBTASK 확인
        AlmIssueEntity subtask = context.getRightSubtask().get(linkedRecentId);
        if (subtask != null) {
            return findParentReqIssue(subtask, context);
        }

        return null;
    }

    /**
     * Credits the current issue's assignee once per requirement reachable through each linked
     * recentId. Credits are recorded against the current issue's recentId, so linking to the same
     * requirement twice, directly and through one of its subtasks, still counts once.
     */
    private void processLinkedIssuesForTreeMapV3(AlmIssueEntity currentIssue, String accountId,
                                                 String displayName, TreeMapContextV3 context) {
        if (currentIssue.getLinkedIssues() == null || currentIssue.getLinkedIssues().isEmpty()) {
            return;
        }

        for (String linkedRecentId : currentIssue.getLinkedIssues()) {
            AlmIssueEntity reqIssue = this.findReqFromLinkedIssue(linkedRecentId, context);
            if (reqIssue != null) {
                this.addContribution(accountId, displayName, reqIssue.getKey(), currentIssue.getRecentId(), context);
            }
        }
    }

    /**
     * For a linked subtask, finds its parent among the linked-only and linked-subtask issues and
     * credits the subtask's assignee for every requirement the parent links to. A parent that has
     * its own product id is never found here, because only justLinkedKeyIssues is searched.
     */
    private void processParentLinkedIssues(AlmIssueEntity issue, String accountId,
                                           String displayName, TreeMapContextV3 context) {
        if (ObjectUtils.isEmpty(issue.getParentReqKey())) {
            return;
        }

        String parentRecentId = getRecentIdFromSubLinkIssue(issue);
        AlmIssueEntity parent = context.getJustLinkedKeyIssues().get(parentRecentId);

        if (parent != null && parent.getLinkedIssues() != null) {
            for (String linkedRecentId : parent.getLinkedIssues()) {
                AlmIssueEntity reqIssue = this.findReqFromLinkedIssue(linkedRecentId, context);
                if (reqIssue != null) {
                    this.addContribution(accountId, displayName, reqIssue.getKey(), issue.getRecentId(), context);
                }
            }
        }
    }

    /**
     * Adds one contribution of accountId to reqKey for currentIssueRecentId, at most once per pair
     * for each assignee. Example: issue X links to requirement R and X's parent also links to R;
     * the second call finds 'R::X' already in the assignee's set and returns, so R's involvedCount
     * and the worker's totalInvolvedCount each rise by 1, not 2.
     */
    private void addContribution(String accountId, String displayName, String reqKey,
                                 String currentIssueRecentId, TreeMapContextV3 context) {
        String duplicateKey = reqKey + "::" + currentIssueRecentId;
        Set<String> processedKeys = context.getProcessedIssuesByAssignee()
                .computeIfAbsent(accountId, k -> new HashSet<>());

        if (processedKeys.contains(duplicateKey)) {
            return;
        }

        processedKeys.add(duplicateKey);

        // The worker node takes its name from the first issue credited to this account; later
        // issues with another display name do not rename it.
        TreeMapWorkerVO worker = context.getContributionMap().computeIfAbsent(accountId, id -> {
            Map<String, Integer> dataMap = new HashMap<>();
            dataMap.put("totalInvolvedCount", 0);
            return TreeMapWorkerVO.builder()
                    .id(accountId)
                    .name(displayName)
                    .data(dataMap)
                    .children(new ArrayList<>())
                    .build();
        });

        // 캐시된 Req 정보 사용
        Map<String, TreeMapTaskListVO> taskMap = context.getWorkerTaskMap()
                .computeIfAbsent(accountId, k -> new HashMap<>());

        // Task nodes are kept in workerTaskMap keyed by requirement key, which gives a hash lookup
        // per credit; they are attached to the worker's children only when results are built. A
        // key missing from the label cache gets '[ Unknown ] - ' followed by the key.
        TreeMapTaskListVO taskList = taskMap.computeIfAbsent(reqKey, k -> {
            ReqDisplayInfo info = context.getReqInfoCache().get(reqKey);
            String taskName = info != null ? info.getDisplayName() : "[ Unknown ] - " + reqKey;
            Map<String, Integer> dataList = new HashMap<>();
            dataList.put("involvedCount", 0);
            return TreeMapTaskListVO.builder()
                    .id(reqKey)
                    .name(taskName)
                    .data(dataList)
                    .build();
        });

        // Task and worker counters rise together, so a worker's total always equals the sum of its
        // tasks' involvedCount.
        taskList.getData().put("involvedCount", taskList.getData().get("involvedCount") + 1);
        worker.getData().put("totalInvolvedCount",
                worker.getData().get("totalInvolvedCount") + 1);
    }

    /**
     * Replaces each worker's children with its task nodes, sorts workers by totalInvolvedCount
     * descending and keeps the first size of them when size is positive. Task order inside a
     * worker follows HashMap iteration, and Stream.toList returns an unmodifiable list.
     */
    private List<TreeMapWorkerVO> buildSortedResultForTreeMap(TreeMapContextV3 context, int size) {
        for (Map.Entry<String, TreeMapWorkerVO> entry : context.getContributionMap().entrySet()) {
            String accountId = entry.getKey();
            TreeMapWorkerVO worker = entry.getValue();
            Map<String, TreeMapTaskListVO> taskMap = context.getWorkerTaskMap().get(accountId);
            if (taskMap != null) {
                worker.getChildren().clear();
                worker.getChildren().addAll(taskMap.values());
            }
        }

        Stream<TreeMapWorkerVO> sortedStream = context.getContributionMap().values().stream()
                .sorted((w1, w2) -> w2.getData().get("totalInvolvedCount")
                        .compareTo(w1.getData().get("totalInvolvedCount")));

        if (size > 0) {
            sortedStream = sortedStream.limit(size);
        }

        return sortedStream.toList();
    }

    // -------------------------------------------------------------
    // PD별 대쉬보드 TiMeSo 처리 TreeMap Chart (V2)
    // 조회되는 Issue 종류별로 분리하여 처리
    // -------------------------------------------------------------
    @Override
    public List<TreeMapWorkerVO> findTreeMapChartDataV2(ResourceWithVersionIdNamesDTO dto) {
        // Builds the same tree map shape without the classification and label caches. Each issue
        // is classified again in the second pass, each requirement's label is computed when its
        // task node is first created, and a task is found by searching the worker's children list.
        ResourceRequestDTO resourceDTO = new ResourceRequestDTO();
        resourceDTO.setSize(dto.getSize());
        resourceDTO.setPdServiceAndIsReq(dto.getPdServiceAndIsReq());
        resourceDTO.setAccounts(dto.getAccounts());

        List<AlmIssueEntity> retrieveIssues = this.retrieveRelevantIssuesRegardsLessOfAssignee(resourceDTO);
        if (retrieveIssues.isEmpty()) {
            log.info("findTreeMapChartDataV2 :: retrieveIssues.size => 0");
            return Collections.emptyList();
        }

        TreeMapContextV2 context = TreeMapContextV2.builder()
                .rightReqIssues(new HashMap<>())
                .rightSubtask(new HashMap<>())
                .notReqIssuesHasPd(new HashMap<>())
                .justLinkedKeyIssues(new HashMap<>())
                .contributionMap(new HashMap<>())
                .processedIssuesByAssignee(new HashMap<>())
                .pdServiceId(resourceDTO.getPdServiceAndIsReq().getPdServiceId())
                .versionIdNames(dto.getVersionIdNames())
                .build();

        // 1단계: 모든 이슈를 분류
        for (AlmIssueEntity issue : retrieveIssues) {
            IssueTypeV3 type = this.categorizeIssueV3(issue, resourceDTO, context.getPdServiceId());
            // Every fetched issue is filed before any contribution is counted, so link targets are
            // present whatever their position in the list.
            this.storeIssueByTypeForTreeMap(issue, type, context);
        }

        // 2단계: 분류된 이슈를 처리하여 기여도 계산
        for (AlmIssueEntity issue : retrieveIssues) {
            if (!isIssueValid(issue, resourceDTO)) {
                continue;
            }
            this.processIssueForTreeMap(issue, resourceDTO, context);
        }

        // 3단계: 결과를 정렬하여 반환
        Stream<TreeMapWorkerVO> sortedVOList = context.getContributionMap().values().stream()
                .sorted((w1, w2) -> w2.getData().get("totalInvolvedCount")
                        .compareTo(w1.getData().get("totalInvolvedCount")));

        // A positive size keeps only the top workers; 0 or less keeps all of them.
        if (dto.getSize() > 0) {
            sortedVOList = sortedVOList.limit(dto.getSize());
        }

        return sortedVOList.toList();
    }

    /**
     * Applies the V3 filing rule, one map per class keyed by recentId, to the V2 context.
     */
    private void storeIssueByTypeForTreeMap(AlmIssueEntity issue, IssueTypeV3 type, TreeMapContextV2 context) {
        switch (type) {
            case RIGHT_REQ:
                context.getRightReqIssues().put(issue.getRecentId(), issue);
                break;
            case RIGHT_SUBTASK:
                context.getRightSubtask().put(issue.getRecentId(), issue);
                break;
            case NOT_REQ_WITH_PD:
                context.getNotReqIssuesHasPd().put(issue.getRecentId(), issue);
                break;
            case LINKED_ONLY:
            case LINKED_SUBTASK:
                context.getJustLinkedKeyIssues().put(issue.getRecentId(), issue);
                break;
        }
    }

    /**
     * Classifies the issue again instead of reading a cache, then applies the same crediting rules
     * as processIssueByType through the V2 duplicate-checked counter.
     */
    private void processIssueForTreeMap(AlmIssueEntity issue, ResourceRequestDTO resourceDTO, TreeMapContextV2 context) {
        IssueTypeV3 type = this.categorizeIssueV3(issue, resourceDTO, context.getPdServiceId());

        // 각 이슈 처리 시 담당자의 contribution 계산 및 Req별 TimeSo 계산
        String accountId = issue.getAssignee().getAccountId();
        String displayName = issue.getAssignee().getDisplayName();

        switch (type) {
            case RIGHT_REQ:
                this.addContributionWithDuplicateCheck(accountId, displayName, issue, issue.getRecentId(), context);
                this.processLinkedIssuesForTreeMap(issue, context);
                break;
            case RIGHT_SUBTASK:
                String parentReqRecentId = this.getRecentIdFromSubLinkIssue(issue);
                AlmIssueEntity parentReqIssue = context.getRightReqIssues().get(parentReqRecentId);
                if (parentReqIssue != null) {
                    this.addContributionWithDuplicateCheck(accountId, displayName, parentReqIssue, issue.getRecentId(), context);
                }
                this.processLinkedIssuesForTreeMap(issue, context);
                break;
            case NOT_REQ_WITH_PD:
                this.processLinkedIssuesForTreeMap(issue, context);
                break;
            case LINKED_ONLY:
                this.processLinkedIssuesForTreeMap(issue, context);
                break;
            case LINKED_SUBTASK:
                this.processLinkedIssuesForTreeMap(issue, context);
                this.processParentLinkedIssuesForTreeMap(issue, context);
                break;
        }
    }

    /**
     * Credits the current issue's own assignee for its links. The shared helper takes the assignee
     * explicitly so the parent-link path can credit a subtask's assignee for its parent's links.
     */
    private void processLinkedIssuesForTreeMap(AlmIssueEntity currentIssue, TreeMapContextV2 context) {
        if (currentIssue.getLinkedIssues() == null || currentIssue.getLinkedIssues().isEmpty()) {
            return;
        }

        String accountId = currentIssue.getAssignee().getAccountId();
        String displayName = currentIssue.getAssignee().getDisplayName();

        this.processLinkedIssuesForTreeMapWithAssignee(
                currentIssue.getLinkedIssues(),
                accountId,
                displayName,
                currentIssue.getRecentId(),
                context);
    }

    /**
     * For each linked recentId, credits a right requirement directly or a right subtask's parent
     * requirement; targets of any other class are ignored. All credits are recorded against
     * currentIssueRecentId, which is the value the duplicate check keys on.
     */
    private void processLinkedIssuesForTreeMapWithAssignee(
            List<String> linkedIssueRecentIds,
            String accountId,
            String displayName,
            String currentIssueRecentId,
            TreeMapContextV2 context) {

        if (linkedIssueRecentIds == null || linkedIssueRecentIds.isEmpty()) {
            return;
        }

        for (String linkedRecentId : linkedIssueRecentIds) {
            // RIGHT_REQ에서 찾기
            AlmIssueEntity linkedReqIssue = context.getRightReqIssues().get(linkedRecentId);
            if (linkedReqIssue != null) {
                this.addContributionWithDuplicateCheck(
                        accountId,
                        displayName,
                        linkedReqIssue,
                        currentIssueRecentId,
                        context);
                continue;
            }

            // RIGHT_SUBTASK에서 찾고 부모 찾기
            AlmIssueEntity linkedSubtask = context.getRightSubtask().get(linkedRecentId);
            if (linkedSubtask != null) {
                String parentReqRecentId = this.getRecentIdFromSubLinkIssue(linkedSubtask);
                AlmIssueEntity parentReqIssue = context.getRightReqIssues().get(parentReqRecentId);
                if (parentReqIssue != null) {
                    this.addContributionWithDuplicateCheck(
                            accountId,
                            displayName,
                            parentReqIssue,
                            currentIssueRecentId,
                            context);
                }
            }
        }
    }

    /**
     * Looks up the parent only among linked-only and linked-subtask issues and credits this
     * issue's assignee for the parent's links. The duplicate key is still built from this issue's
     * recentId, so the subtask and its parent are counted separately.
     */
    private void processParentLinkedIssuesForTreeMap(AlmIssueEntity issue, TreeMapContextV2 context) {
        if (ObjectUtils.isEmpty(issue.getParentReqKey())) {
            return;
        }

        String parentLinkedIssueRecentId = this.getRecentIdFromSubLinkIssue(issue);
        AlmIssueEntity parent = context.getJustLinkedKeyIssues().get(parentLinkedIssueRecentId);

        if (parent != null) {
            this.processLinkedIssuesForTreeMapWithAssignee(
                    parent.getLinkedIssues(),
                    issue.getAssignee().getAccountId(),
                    issue.getAssignee().getDisplayName(),
                    issue.getRecentId(),
                    context);
        }
    }

    /**
     * Follows the same rule as addContribution: one count per (requirement key, current issue)
     * pair for each assignee. The label parts are computed on every call, but they are used only
     * when the task node for that requirement is first created.
     */
    private void addContributionWithDuplicateCheck(String accountId, String displayName,
                                                   AlmIssueEntity reqIssue, String currentIssueRecentId,
                                                   TreeMapContextV2 context) {
        // 중복 확인: (reqKey, currentIssueRecentId) 조합이 이미 처리되었는지 확인
        String duplicateKey = reqIssue.getKey() + "::" + currentIssueRecentId;
        Set<String> processedKeys = context.getProcessedIssuesByAssignee()
                .computeIfAbsent(accountId, k -> new HashSet<>());

        if (processedKeys.contains(duplicateKey)) {
            return; // 이미 처리된 경우 스킵
        }

        processedKeys.add(duplicateKey);

        // Worker(담당자) 찾기 또는 생성
        TreeMapWorkerVO worker = context.getContributionMap().computeIfAbsent(accountId, id -> {
            Map<String, Integer> dataMap = new HashMap<>();
            dataMap.put("totalInvolvedCount", 0);
            return TreeMapWorkerVO.builder()
                    .id(accountId)
                    .name(displayName)
                    .data(dataMap)
                    .children(new ArrayList<>())
                    .build();
        });

        // Req 정보 추출
        String versionNames = getVersionName(reqIssue.getPdServiceVersions(), context.getVersionIdNames());
        String summary = reqIssue.getSummary() != null ? reqIssue.getSummary() : "Requirement-Issue not found.";

        // Task(Req별) 찾기 또는 생성
        TreeMapTaskListVO taskList = worker.getChildren().stream()
                .filter(task -> task.getId().equals(reqIssue.getKey()))
                .findFirst()
                .orElseGet(() -> {
                    Map<String, Integer> dataList = new HashMap<>();
                    dataList.put("involvedCount", 0);
                    TreeMapTaskListVO newTask = TreeMapTaskListVO.builder()
                            .id(reqIssue.getKey())
                            .name("[ " + versionNames + " ] - " + summary)
                            .data(dataList)
                            .build();
                    worker.getChildren().add(newTask);
                    return newTask;
                });

        // 카운트 증가
        taskList.getData().put("involvedCount", taskList.getData().get("involvedCount") + 1);
        worker.getData().put("totalInvolvedCount", worker.getData().get("totalInvolvedCount") + 1);
    }

    /**
     * Maps each version id to the c_title whose c_id string equals it, drops ids with no match and
     * joins the titles with commas in the issue's version order. Example: versions [3, 7] with
     * only 3 named 'R1' give 'R1'; no matches give an empty string. Each id scans the whole name
     * list.
     */
    private static String getVersionName(List<Long> pdServiceVersions, List<VersionIdNameDTO> versionIdNames) {
        return pdServiceVersions.stream()
                .map(versionId -> versionIdNames.stream()
                        .filter(p -> p.getC_id().equals(versionId.toString()))
                        .findFirst()
                        .map(VersionIdNameDTO::getC_title)
                        .orElse(null))
                .filter(Objects::nonNull)
                .collect(Collectors.joining(","));
    }

    /**
     * Fetches the most recent documents of the product's own requirement issues, filtered by
     * versions, accounts, updated range and presence of an assignee. It differs from
     * retrieveRelevantIssues by matching the issue's own pdServiceId and isReq fields instead of
     * the linked-issue fields.
     */
    private List<AlmIssueEntity> retrieveReqIssues(ResourceRequestDTO resourceDTO) {
        PdServiceAndIsReqDTO pdServiceAndIsReq = resourceDTO.getPdServiceAndIsReq();
        Long pdServiceId = pdServiceAndIsReq.getPdServiceId();
        List<Long> pdServiceVersions = pdServiceAndIsReq.getPdServiceVersions();

        return esCommonRepositoryWrapper.findRecentHits(SimpleQuery.termQueryMust("pdServiceId", pdServiceId)
                        .andTermsQueryFilter("pdServiceVersions", pdServiceVersions)
                        .andTermQueryFilter("isReq", Boolean.TRUE)
                        .andTermsQueryFilter("assignee.assignee_accountId.keyword", resourceDTO.getAccounts())
                        .andRangeQueryFilter(RangeQueryFilter.of("updated").betweenDate(resourceDTO.getStartDate(), resourceDTO.getEndDate()))
                        .andExistsQueryFilter("assignee")
                )
                .toDocs();
    }

    /**
     * Fetches the most recent documents of every issue linked to the product and versions,
     * whatever its own product, limited to the requested accounts, the updated range and issues
     * with an assignee. Callers decode the accounts first because the terms filter compares them
     * with stored ids.
     */
    private List<AlmIssueEntity> retrieveRelevantIssues(ResourceRequestDTO resourceDTO) {
        PdServiceAndIsReqDTO pdServiceAndIsReq = resourceDTO.getPdServiceAndIsReq();
        Long pdServiceId = pdServiceAndIsReq.getPdServiceId();
        List<Long> pdServiceVersions = pdServiceAndIsReq.getPdServiceVersions();

        return esCommonRepositoryWrapper.findRecentHits(SimpleQuery.termsQueryFilter("linkedIssuePdServiceIds", List.of(pdServiceId))
                        .andTermsQueryFilter("linkedIssuePdServiceVersions", pdServiceVersions)
                        .andTermsQueryFilter("assignee.assignee_accountId.keyword", resourceDTO.getAccounts())
                        .andRangeQueryFilter(RangeQueryFilter.of("updated").betweenDate(resourceDTO.getStartDate(), resourceDTO.getEndDate()))
                        .andExistsQueryFilter("assignee")
                )
                .toDocs();
    }

    /**
     * Uses the same product and version match as retrieveRelevantIssues but no account filter and
     * no assignee-exists filter. Unassigned requirements and subtasks are therefore returned and
     * can act as link targets in the tree map.
     */
    private List<AlmIssueEntity> retrieveRelevantIssuesRegardsLessOfAssignee(ResourceRequestDTO resourceDTO) {
        PdServiceAndIsReqDTO pdServiceAndIsReq = resourceDTO.getPdServiceAndIsReq();
        Long pdServiceId = pdServiceAndIsReq.getPdServiceId();
        List<Long> pdServiceVersions = pdServiceAndIsReq.getPdServiceVersions();

        return esCommonRepositoryWrapper.findRecentHits(SimpleQuery.termsQueryFilter("linkedIssuePdServiceIds", List.of(pdServiceId))
                        .andTermsQueryFilter("linkedIssuePdServiceVersions", pdServiceVersions)
                        .andRangeQueryFilter(RangeQueryFilter.of("updated").betweenDate(resourceDTO.getStartDate(), resourceDTO.getEndDate()))
                )
                .toDocs();
    }

    /**
     * Keeps the issues that are not right requirements, in their original order; null or empty
     * input returns an immutable empty list.
     */
    private List<AlmIssueEntity> excludeRightReqIssue(List<AlmIssueEntity> targetList, ResourceRequestDTO resourceDTO) {
        if (ObjectUtils.isEmpty(targetList)) {
            return Collections.emptyList();
        }

        return targetList.stream()
                .filter(issue -> !isRightReqIssue(issue, resourceDTO))
                .collect(Collectors.toList());
    }

    /**
     * True only when the issue's own pdServiceId equals the requested one and isReq is TRUE; a
     * null pdServiceId or a null isReq gives false. Example: isReq true with pdServiceId 10 is a
     * right requirement for a request on 10 but not for one on 11.
     */
    private boolean isRightReqIssue(AlmIssueEntity issue, ResourceRequestDTO resourceDTO) {
        if (ObjectUtils.isEmpty(issue.getPdServiceId())) {
            return false;
        }

        return Boolean.TRUE.equals(issue.getIsReq()) &&
                Objects.equals(issue.getPdServiceId(), resourceDTO.getPdServiceAndIsReq().getPdServiceId());
    }

    /**
     * Turns a missing status object or a null or blank name into the fallback, so '  ' becomes
     * 'Unknown Status'. The priority and issue-type resolvers below follow the same rule with
     * their own fallback.
     */
    private String resolveStatusName(AlmIssueEntity issue) {
        String name = (issue.getStatus() == null) ? null : issue.getStatus().getName();
        return (name == null || name.isBlank()) ? UNKNOWN_STATUS : name;
    }

    private String resolvePriorityName(AlmIssueEntity issue) {
        String name = (issue.getPriority() == null) ? null : issue.getPriority().getName();
        return (name == null || name.isBlank()) ? UNKNOWN_PRIORITY : name;
    }

    private String resolveIssueTypeName(AlmIssueEntity issue) {
        String name = (issue.getIssuetype() == null) ? null : issue.getIssuetype().getName();
        return (name == null || name.isBlank()) ? UNKNOWN_ISSUETYPE : name;
    }

    // 서버/프로젝트 접두사에 parentReqKey를 붙여 부모 이슈의 recentId를 만든다
    private String getRecentIdFromSubLinkIssue(AlmIssueEntity issue) {
        String serverProjectPrefix = ParseUtil.getPrefixIncludingLastDelimiter(issue.recentId());
        // When ParseUtil returns no prefix, the result is an empty string, which callers then use
        // as the lookup key for the parent.
        if (ObjectUtils.isEmpty(serverProjectPrefix)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(serverProjectPrefix);
        sb.append(issue.getParentReqKey());
        return sb.toString();
    }

    /**
     * Returns the issue's version list, or an immutable empty list when it is null or empty, so a
     * forEach over the result adds nothing for an issue without versions.
     */
    private List<Long> getVersionsSafely(AlmIssueEntity issue) {
        return Optional.ofNullable(issue.getPdServiceVersions())
                .filter(list -> !list.isEmpty())
                .orElse(Collections.emptyList());
    }

    /**
     * Replaces the DTO's account list with decoded ids when it is non-empty; null and empty lists
     * are left as they are.
     */
    private void decodeAccountsIfNeeded(ResourceRequestDTO resourceDTO) {
        List<String> accounts = resourceDTO.getAccounts();
        if (!ObjectUtils.isEmpty(accounts)) {
            accounts = this.decodeAccountId(accounts);
            resourceDTO.setAccounts(accounts);
        }
    }

    // 담당자가 있고, 계정 필터와 기간 조건을 만족하는 이슈인지 확인
    private boolean isIssueValid(AlmIssueEntity issue, ResourceRequestDTO dto) {
        if (issue == null || issue.getAssignee() == null) {
            return false;
        }

        List<String> accounts = dto.getAccounts();
        // A null or empty account list means no account restriction. Otherwise an assignee whose
        // accountId is null, or not in the list, is rejected.
        if (accounts != null && !accounts.isEmpty()) {
            String accountId = issue.getAssignee().getAccountId();
            if (accountId == null || !accounts.contains(accountId)) {
                return false;
            }
        }

        String startDate = dto.getStartDate();
        String endDate = dto.getEndDate();
        // The date check runs only when at least one bound is non-blank. DateRangeUtil then
        // decides from the issue's updated value and both raw bounds, one of which may still be
        // null or blank.
        if (((startDate != null && !startDate.isBlank()) || (endDate != null && !endDate.isBlank()))
                && DateRangeUtil.isNotWithinDateRange(issue.getUpdated(), startDate, endDate)) {
            return false;
        }

        return true;
    }

    /**
     * Counts requirement and non-requirement issues from one aggregation grouped by account, isReq
     * and status name. Requirement counts are further split into completed, in-progress, open and
     * other by exact matches against the listed Korean and English status names. The fresh DTO
     * carries only the product selection, so neither the accounts nor the dates of dto narrow the
     * query, and the counts are summed over every bucket returned.
     */
    @Override
    public PersonalIssueVO getPersonalIssueData(ResourceRequestDTO dto) {
        ResourceRequestDTO resourceDTO = new ResourceRequestDTO();
        resourceDTO.setPdServiceAndIsReq(dto.getPdServiceAndIsReq());

        PdServiceAndIsReqDTO pdServiceAndIsReq = resourceDTO.getPdServiceAndIsReq();
        Long pdServiceId = pdServiceAndIsReq.getPdServiceId();
        List<Long> pdServiceVersions = pdServiceAndIsReq.getPdServiceVersions();

        SimpleQuery<MainGroupDTO> mainGroupDTOSimpleQuery = SimpleQuery.aggregation(
                AggregationRequestDTO.builder()
                        .mainField("assignee.assignee_accountId.keyword")
                        .mainFieldAlias("accountId")
                        .addGroup(SubGroupFieldDTO.builder().subFieldAlias("isReq").subField("isReq").build())
                        .addGroup(SubGroupFieldDTO.builder().subFieldAlias("status").subField("status.status_name.keyword").build())
                        .build())
                .andTermsQueryFilter("linkedIssuePdServiceIds", List.of(pdServiceId))
                .andTermsQueryFilter("linkedIssuePdServiceVersions", pdServiceVersions)
                .andRangeQueryFilter(RangeQueryFilter.of("updated").betweenDate(resourceDTO.getStartDate(), resourceDTO.getEndDate()))
                .andExistsQueryFilter("assignee")
                .andTermsQueryFilter("assignee.assignee_accountId.keyword", resourceDTO.getAccounts());

        DocumentAggregations documentAggregations = esCommonRepositoryWrapper.aggregateRecent(mainGroupDTOSimpleQuery);
        List<DocumentBucket> deepestList = documentAggregations.deepestList();

        long reqIssueCount = 0L;
        long notReqIssueCount = 0L;
        long completedReqIssueCount = 0L;
        long inProgressReqIssueCount = 0L;
        long openReqIssueCount = 0L;
        long etcReqIssueCount = 0L;
        for (DocumentBucket documentBucket : deepestList) {
            String isReqName = documentBucket.valueByName("isReq");
            String statusName = documentBucket.valueByName("status");
            // The count of each deepest bucket is read under the status alias; a missing count is
            // treated as 0 so the sums below never unbox null.
            Long statusCount = documentBucket.countByName("status");
            if (statusCount == null)
                statusCount = 0L;
            // isReq arrives as a bucket key string. Any value other than 'true' in any letter
            // case, including null, counts as a non-requirement.
            boolean isReq = "true".equalsIgnoreCase(isReqName);
            if (isReq) {
                reqIssueCount += statusCount;
                // Status names must match exactly, including case and spacing, so 'Done' or 'in
                // progress' falls into the other bucket.
                if ("완료".equals(statusName) || "Resolved".equals(statusName) || "닫힘".equals(statusName))
                    completedReqIssueCount += statusCount;
                else if ("진행 중".equals(statusName) || "In Progress".equals(statusName))
                    inProgressReqIssueCount += statusCount;
                else if ("열림".equals(statusName) || "Open".equals(statusName))
                    openReqIssueCount += statusCount;
                else
                    etcReqIssueCount += statusCount;
            } else
                notReqIssueCount += statusCount;
        }
        // totalReqIssueCount holds the sum of both groups, so 6 requirement issues and 4 other
        // issues give 10.
        return PersonalIssueVO.builder()
                .reqIssueCount(reqIssueCount)
                .notReqIssueCount(notReqIssueCount)
                .totalReqIssueCount(reqIssueCount + notReqIssueCount)
                .completedReqIssueCount(completedReqIssueCount)
                .inProgressReqIssueCount(inProgressReqIssueCount)
                .openReqIssueCount(openReqIssueCount)
                .etcReqIssueCount(etcReqIssueCount)
                .build();
    }

    // ---------- Sankey Chart (V3) -------------------------------------------
    @Override
    public List<SankeyChartBaseVO> sankeyChartBaseDataV3(ResourceRequestDTO resourceDTO) {
        // For each product version, counts per assignee the distinct issues attributed to that
        // version, split into requirement and non-requirement counts. All fetched issues are first
        // filed by class; then valid issues are attributed, right requirements and right subtasks
        // to their own versions and every issue to the versions of the right requirements or
        // subtasks it links to. Unlike the tree map, this fetch applies the assignee-exists filter
        // and the decoded account filter.
        this.decodeAccountsIfNeeded(resourceDTO);

        List<AlmIssueEntity> retrieveIssues = this.retrieveRelevantIssues(resourceDTO);
        if (retrieveIssues.isEmpty()) {
            log.info("sankeyChartBaseDataV3Refactor :: retrieveIssues.size => 0");
            return Collections.emptyList();
        }

        SankeyContextV3 context = SankeyContextV3.builder()
                .rightReqIssues(new HashMap<>())
                .rightSubtask(new HashMap<>())
                .notReqIssuesHasPd(new HashMap<>())
                .justLinkedKeyIssues(new HashMap<>())
                .summaryMap(new HashMap<>())
                .pdServiceId(resourceDTO.getPdServiceAndIsReq().getPdServiceId())
                .build();

        // Filing must finish before attribution because link lookups read the filed maps.
        for (AlmIssueEntity issue : retrieveIssues) {
            IssueTypeV3 type = this.categorizeIssueV3(issue, resourceDTO, context.getPdServiceId());
            this.storeIssueByTypeForSankey(issue, type, context);
        }

        for (AlmIssueEntity issue : retrieveIssues) {
            if (!isIssueValid(issue, resourceDTO)) {
                continue;
            }
            this.processIssueForSankeyV3(issue, resourceDTO, context);
        }

        return this.buildSankeyChartBaseListV3(context.getSummaryMap());
    }

    /**
     * Dispatches on class. Right requirements count themselves as req and right subtasks count
     * themselves as not-req under their own versions; the other classes count only through links,
     * and linked subtasks also through their parent's links.
     */
    private void processIssueForSankeyV3(AlmIssueEntity issue, ResourceRequestDTO resourceDTO, SankeyContextV3 context) {
        IssueTypeV3 type = this.categorizeIssueV3(issue, resourceDTO, context.getPdServiceId());

        // 각 이슈 처리
        switch (type) {
            case RIGHT_REQ:
                this.processRightReqIssueForSankeyV3(issue, context, true);
                break;

            case RIGHT_SUBTASK:
                this.processRightReqIssueForSankeyV3(issue, context, false);
                break;

            case NOT_REQ_WITH_PD:
                this.processNotReqWithPdIssueV3(issue, context);
                break;

            case LINKED_ONLY:
                this.processLinkedOnlyIssueV3(issue, context, false);
                break;

            case LINKED_SUBTASK:
                this.processLinkedOnlyIssueV3(issue, context, true);
                break;
        }
    }

    /**
     * Classification order matters: the right-requirement test comes first, then any issue with
     * its own product id, then issues without one, split by parentReqKey. For requested product
     * 10: (pd 10, isReq true) is RIGHT_REQ; (pd 10, isReq false) is RIGHT_SUBTASK; (pd 10, isReq
     * null) and (pd 11, any isReq) are NOT_REQ_WITH_PD; (no pd, parentReqKey set) is
     * LINKED_SUBTASK; (no pd, none) is LINKED_ONLY. The first test reads the id from resourceDTO
     * and the subtask test from pdServiceId; every caller passes the same request's value.
     */
    private IssueTypeV3 categorizeIssueV3(AlmIssueEntity issue, ResourceRequestDTO resourceDTO, Long pdServiceId) {
        // RIGHT_REQ 체크 (isReq=true && pdServiceId 일치)
        if (this.isRightReqIssue(issue, resourceDTO)) {
            return IssueTypeV3.RIGHT_REQ;
        }

        // PD가 있는 이슈 체크
        if (!ObjectUtils.isEmpty(issue.getPdServiceId())) {
            // RIGHT_SUBTASK: pdServiceId가 일치하고 isReq=false인 경우
            if (Objects.equals(issue.getPdServiceId(), pdServiceId) && Boolean.FALSE.equals(issue.getIsReq())) {
                return IssueTypeV3.RIGHT_SUBTASK;
            }
            return IssueTypeV3.NOT_REQ_WITH_PD;
        }

        // PD가 없는 이슈 - Linked Issue 처리
        if (!ObjectUtils.isEmpty(issue.getParentReqKey())) {
            return IssueTypeV3.LINKED_SUBTASK;
        }

        return IssueTypeV3.LINKED_ONLY;
    }

    /**
     * Files each issue into exactly one Sankey lookup map keyed by recentId, with both linked
     * classes sharing justLinkedKeyIssues.
     */
    private void storeIssueByTypeForSankey(AlmIssueEntity issue, IssueTypeV3 type, SankeyContextV3 context) {
        switch (type) {
            case RIGHT_REQ:
                context.getRightReqIssues().put(issue.getRecentId(), issue);
                break;
            case RIGHT_SUBTASK:
                context.getRightSubtask().put(issue.getRecentId(), issue);
                break;
            case NOT_REQ_WITH_PD:
                context.getNotReqIssuesHasPd().put(issue.getRecentId(), issue);
                break;
            case LINKED_ONLY:
            case LINKED_SUBTASK:
                context.getJustLinkedKeyIssues().put(issue.getRecentId(), issue);
                break;
        }
    }

    /**
     * Counts the issue itself once under each of its own versions, as req when isReqIssue is true,
     * then attributes it through its links. An issue without versions skips the first step.
     */
    private void processRightReqIssueForSankeyV3(AlmIssueEntity issue, SankeyContextV3 context, boolean isReqIssue) {
        // 본인의 버전 정보 처리
        this.getVersionsSafely(issue).forEach(versionId ->
                this.updateVersionSummary(versionId, issue, context.getSummaryMap(), isReqIssue));

        // Linked Issue 처리
        this.processLinkedIssuesV3(issue, context);
    }

    private void processNotReqWithPdIssueV3(AlmIssueEntity issue, SankeyContextV3 context) {
        // Linked Issue만 처리 (본인 추가 금지)
        this.processLinkedIssuesV3(issue, context);
    }

    private void processLinkedOnlyIssueV3(AlmIssueEntity issue, SankeyContextV3 context, boolean hasParent) {
        // Linked Issue 처리
        this.processLinkedIssuesV3(issue, context);

        // Parent가 있으면 Parent의 Linked Issue도 처리
        if (hasParent) {
            this.findParentAndProcessLinked(issue, context);
        }
    }

    /**
     * Attributes currentIssue to the versions of each linked recentId that resolves to a right
     * requirement or a right subtask; a null or empty link list does nothing.
     */
    private void processLinkedIssuesV3(AlmIssueEntity currentIssue, SankeyContextV3 context) {
        if (currentIssue.getLinkedIssues() == null || currentIssue.getLinkedIssues().isEmpty()) {
            return;
        }

        for (String linkedRecentId : currentIssue.getLinkedIssues()) {
            this.processLinkedIssue(currentIssue, linkedRecentId, context);
        }
    }

    /**
     * A right requirement target is tried first and marks the count as req; only when none is
     * found is a right subtask tried, marking it not-req. The split therefore reflects the link
     * target's class, not the counted issue's own isReq. Example: an issue with no product linked
     * to requirement R with versions [5, 6] adds one req count for its assignee under version 5
     * and one under version 6.
     */
    private void processLinkedIssue(AlmIssueEntity currentIssue, String linkedRecentId, SankeyContextV3 context) {
        // Linked Issue 찾기 (RIGHT_REQ 또는 RIGHT_SUBTASK)
        AlmIssueEntity linkedIssue = context.getRightReqIssues().get(linkedRecentId);
        boolean isReqIssue;

        if (linkedIssue == null) {
            linkedIssue = context.getRightSubtask().get(linkedRecentId);
            isReqIssue = false;
        } else {
            isReqIssue = true;
        }

        if (linkedIssue == null) {
            return; // Linked Issue를 찾을 수 없음
        }

        // Linked Issue의 버전 정보로 현재 Issue의 담당자 정보 추가
        this.getVersionsSafely(linkedIssue).forEach(versionId ->
                this.updateVersionSummaryWithDuplicateCheck(versionId, currentIssue, context.getSummaryMap(), isReqIssue));
    }

    /**
     * Gets or creates the version's summary, then counts the issue only if its recentId is not yet
     * in that version's treated set and it has an assignee with an accountId. The treated set is
     * shared with updateVersionSummary, so the first path that reaches an issue for a version
     * fixes its req or not-req classification there.
     */
    private void updateVersionSummaryWithDuplicateCheck(Long versionId, AlmIssueEntity issue,
                                                        Map<Long, VersionAssigneeSummary> summaryMap,
                                                        boolean isReqIssue) {
        VersionAssigneeSummary summary = summaryMap.computeIfAbsent(versionId, k ->
                VersionAssigneeSummary.builder()
                        .versionId(versionId)
                        .treatedIssue(new HashSet<>())
                        .accountIdSummaryMap(new HashMap<>())
                        .build());

        // 중복 체크
        if (summary.getTreatedIssue().contains(issue.getRecentId())) {
            return;
        }

        // Returning before the issue is marked as treated leaves the version unchanged for an
        // issue without an account id.
        if (issue.getAssignee() == null || issue.getAssignee().getAccountId() == null) {
            return;
        }

        this.updateCount(summary, issue.getAssignee(), isReqIssue);
        summary.getTreatedIssue().add(issue.getRecentId());
    }

    /**
     * Applies the same once-per-version rule for an issue counted under its own versions, without
     * the account id check; it is reached only after isIssueValid has ensured an assignee exists.
     */
    private void updateVersionSummary(Long versionId, AlmIssueEntity issue,
                                      Map<Long, VersionAssigneeSummary> summaryMap,
                                      boolean isReqIssue) {
        VersionAssigneeSummary summary = summaryMap.computeIfAbsent(versionId, k ->
                VersionAssigneeSummary.builder()
                        .versionId(versionId)
                        .treatedIssue(new HashSet<>())
                        .accountIdSummaryMap(new HashMap<>())
                        .build());

        // 중복 체크
        if (summary.getTreatedIssue().contains(issue.getRecentId())) {
            return; // 이미 처리된 이슈
        }

        this.updateCount(summary, issue.getAssignee(), isReqIssue);
        summary.getTreatedIssue().add(issue.getRecentId());
    }

    /**
     * Finds or creates the assignee's row in the version summary with zero counters and its
     * version and account identity set, then applies the req or not-req update pair to it. The
     * name and email come from the issue that creates the row.
     */
    private void updateCount(VersionAssigneeSummary summary, AlmIssueEntity.Assignee assignee, boolean isReqIssue) {
        String accountId = assignee.getAccountId();

        VersionAssigneeSummaryVO vo = summary.getAccountIdSummaryMap().computeIfAbsent(accountId, k -> {
            VersionAssigneeSummaryVO newVo = VersionAssigneeSummaryVO.builder()
                    .versionId(summary.getVersionId())
                    .accountId(accountId)
                    .name(assignee.getDisplayName())
                    .emailAddress(assignee.getEmailAddress())
                    .totalIssue(0L)
                    .reqIssueCount(0L)
                    .notReqIssueCount(0L)
                    .build();
            newVo.setVersionAccountId(summary.getVersionId(), accountId);
            return newVo;
        });

        // 카운트 증가
        if (isReqIssue) {
            vo.addReqIssueCount();
            vo.sumReqIssueCountToTotal(1L);
        } else {
            vo.addNotReqIssueCount();
            vo.sumNotReqIssueCountToTotal(1L);
        }
    }

    /**
     * Rebuilds the parent's recentId and scans the linked-only and linked-subtask issues for it.
     * When the parent is found, its links are attributed to the parent itself, so the counted
     * issue and assignee are the parent's, not this subtask's; the per-version treated set keeps
     * the parent from being counted twice for one version.
     */
    private void findParentAndProcessLinked(AlmIssueEntity issue, SankeyContextV3 context) {
        if (ObjectUtils.isEmpty(issue.getParentReqKey())) {
            return;
        }

        String parentLinkedIssueRecentId = this.getRecentIdFromSubLinkIssue(issue);
        AlmIssueEntity parent = context.getJustLinkedKeyIssues().values().stream()
                .filter(i -> parentLinkedIssueRecentId.equals(i.getRecentId()))
                .findFirst()
                .orElse(null);

        if (parent != null) {
            this.processLinkedIssuesV3(parent, context);
        }
    }

    /**
     * Link attribution taking the lookup maps as parameters. For each linked recentId it picks a
     * right requirement (req) or right subtask (not-req) target, skips targets without versions
     * and counts currentIssue under each target version through countLinkedIssueForVersion.
     */
    private void processLinkedIssuesOnly(AlmIssueEntity currentIssue,
                                         Map<String, AlmIssueEntity> rightReqIssues,
                                         Map<String, AlmIssueEntity> rightSubtask,
                                         Map<Long, VersionAssigneeSummary> summaryMap) {
        if (currentIssue.getLinkedIssues() == null || currentIssue.getLinkedIssues().isEmpty()) {
            return;
        }

        for (String linkedRecentId : currentIssue.getLinkedIssues()) {
            AlmIssueEntity linkedIssue = null;
            boolean isReqIssue = false;

            if (rightReqIssues.containsKey(linkedRecentId)) {
                linkedIssue = rightReqIssues.get(linkedRecentId);
                isReqIssue = true;
            } else if (rightSubtask.containsKey(linkedRecentId)) {
                linkedIssue = rightSubtask.get(linkedRecentId);
                isReqIssue = false;
            }

            if (linkedIssue == null || linkedIssue.getPdServiceVersions() == null ||
                    linkedIssue.getPdServiceVersions().isEmpty()) {
                continue;
            }

            for (Long versionId : linkedIssue.getPdServiceVersions()) {
                this.countLinkedIssueForVersion(versionId, currentIssue, summaryMap, isReqIssue);
            }
        }
    }

    /**
     * Creates the version summary on first use, then counts currentIssue at most once per version,
     * marking it treated only when it has an assignee account id. Row creation and the counter
     * updates follow the same steps as updateCount.
     */
    private void countLinkedIssueForVersion(Long versionId, AlmIssueEntity currentIssue,
                                            Map<Long, VersionAssigneeSummary> summaryMap,
                                            boolean isReqIssue) {
        VersionAssigneeSummary summary = summaryMap.get(versionId);
        if (summary == null) {
            summary = VersionAssigneeSummary.builder()
                    .versionId(versionId)
                    .treatedIssue(new HashSet<>())
                    .accountIdSummaryMap(new HashMap<>())
                    .build();
            summaryMap.put(versionId, summary);
        }

        // 중복 체크
        if (summary.getTreatedIssue().contains(currentIssue.getRecentId())) {
            return; // 이미 처리된 이슈
        }

        if (currentIssue.getAssignee() != null && currentIssue.getAssignee().getAccountId() != null) {
            String accountId = currentIssue.getAssignee().getAccountId();

            VersionAssigneeSummaryVO vo = summary.getAccountIdSummaryMap().computeIfAbsent(accountId, k -> {
                VersionAssigneeSummaryVO newVo = VersionAssigneeSummaryVO.builder()
                        .versionId(versionId)
                        .accountId(accountId)
                        .name(currentIssue.getAssignee().getDisplayName())
                        .emailAddress(currentIssue.getAssignee().getEmailAddress())
                        .totalIssue(0L)
                        .reqIssueCount(0L)
                        .notReqIssueCount(0L)
                        .build();
                newVo.setVersionAccountId(versionId, accountId);
                return newVo;
            });

            if (isReqIssue) {
                vo.addReqIssueCount();
                vo.sumReqIssueCountToTotal(1L);
            } else {
                vo.addNotReqIssueCount();
                vo.sumNotReqIssueCountToTotal(1L);
            }

            summary.getTreatedIssue().add(currentIssue.getRecentId());
        }
    }

    /**
     * Attributes the issue through its links and, when it has a parentReqKey, also attributes the
     * parent found by key through the parent's links.
     */
    private void processJustLinkedIssue(AlmIssueEntity issue,
                                        Map<String, AlmIssueEntity> rightReqIssues,
                                        Map<String, AlmIssueEntity> rightSubtask,
                                        Map<String, AlmIssueEntity> justLinkedKeyIssues,
                                        Map<Long, VersionAssigneeSummary> summaryMap) {
        // Linked Issue만 처리
        this.processLinkedIssuesOnly(issue, rightReqIssues, rightSubtask, summaryMap);

        // Parent가 있으면 Parent의 Linked Issue도 처리
        if (!ObjectUtils.isEmpty(issue.getParentReqKey())) {
            AlmIssueEntity parentIssue = this.findParentIssueInJustLinked(
                    issue.getParentReqKey(), justLinkedKeyIssues);
            if (parentIssue != null) {
                this.processLinkedIssuesOnly(parentIssue, rightReqIssues, rightSubtask, summaryMap);
            }
        }
    }

    /**
     * Matches by issue key rather than by a rebuilt recentId and returns the first match in map
     * iteration order, or null.
     */
    private AlmIssueEntity findParentIssueInJustLinked(String parentReqKey,
                                                       Map<String, AlmIssueEntity> justLinkedKeyIssues) {
        for (AlmIssueEntity issue : justLinkedKeyIssues.values()) {
            if (parentReqKey.equals(issue.getKey())) {
                return issue;
            }
        }
        return null;
    }

    /**
     * Emits one entry per version in ascending version id. Each entry's assignee rows are ordered
     * by total descending and then account id ascending, with a null total treated as 0 and a null
     * id as an empty string; for example totals A=3, B=5, C=3 give B, A, C. A null or empty map
     * returns an immutable empty list.
     */
    private List<SankeyChartBaseVO> buildSankeyChartBaseListV3(Map<Long, VersionAssigneeSummary> summaryMap) {
        if (summaryMap == null || summaryMap.isEmpty()) {
            return Collections.emptyList();
        }

        return summaryMap.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .map(entry -> {
                    Long versionId = entry.getKey();
                    VersionAssigneeSummary summary = entry.getValue();

                    List<VersionAssigneeSummaryVO> sortedList = summary.getAccountIdSummaryMap().values().stream()
                            .filter(Objects::nonNull)
                            .sorted(Comparator
                                    .comparingLong((VersionAssigneeSummaryVO vo) -> Optional.ofNullable(vo.getTotalIssue()).orElse(0L))
                                    .reversed()
                                    .thenComparing(vo -> Optional.ofNullable(vo.getAccountId()).orElse("")))
                            .collect(Collectors.toList());

                    return SankeyChartBaseVO.builder()
                            .versionId(versionId)
                            .versionAssigneeSummaryVOList(sortedList)
                            .build();
                })
                .collect(Collectors.toList());
    }

    /**
     * Classes assigned by categorizeIssueV3 and shared by the Sankey builder and both tree map
     * builders; the class also decides which lookup map an issue is filed into.
     */
    private enum IssueTypeV3 {
        RIGHT_REQ,          // isReq=true && pdServiceId 일치
        RIGHT_SUBTASK,      // pdServiceId 일치 && isReq=false
        NOT_REQ_WITH_PD,    // pdServiceId 있음 (isReq상관없음)
        LINKED_ONLY,        // PD 없음 parentReqKey 없음
        LINKED_SUBTASK      // PD 없음 parentReqKey 있음
    }

    // Sankey Chart용 컨텍스트 클래스
    @Getter
    @Builder
    private static class SankeyContextV3 {
        /**
         * Lookup maps keyed by recentId, each filled once during the filing pass and only read
         * during attribution.
         */
        private final Map<String, AlmIssueEntity> rightReqIssues;
        private final Map<String, AlmIssueEntity> rightSubtask;
        private final Map<String, AlmIssueEntity> notReqIssuesHasPd;
        private final Map<String, AlmIssueEntity> justLinkedKeyIssues;
        /**
         * Per version id, the assignee rows and the set of recentIds already counted for that
         * version.
         */
        private final Map<Long, VersionAssigneeSummary> summaryMap;
        /**
         * Requested product id, passed to categorizeIssueV3 for the right-subtask test.
         */
        private final Long pdServiceId;
    }

    // TreeMap Chart V2용 컨텍스트 클래스
    @Getter
    @Builder
    private static class TreeMapContextV2 {
        /**
         * Lookup maps keyed by recentId, filled during the filing pass before any contribution is
         * counted.
         */
        private final Map<String, AlmIssueEntity> rightReqIssues;
        private final Map<String, AlmIssueEntity> rightSubtask;
        private final Map<String, AlmIssueEntity> notReqIssuesHasPd;
        private final Map<String, AlmIssueEntity> justLinkedKeyIssues;
        /**
         * Worker nodes by accountId; each holds totalInvolvedCount and its task nodes as children.
         */
        private final Map<String, TreeMapWorkerVO> contributionMap;
        /**
         * For each accountId, the 'reqKey::recentId' pairs already counted, which keeps each pair
         * to one contribution.
         */
        private final Map<String, Set<String>> processedIssuesByAssignee;
        private final Long pdServiceId;
        /**
         * Version id and name pairs used to build task labels.
         */
        private final List<VersionIdNameDTO> versionIdNames;
    }

    // TreeMap Chart V3용 컨텍스트 클래스
    @Getter
    @Builder
    private static class TreeMapContextV3 {
        /**
         * Lookup maps keyed by recentId, filled in the first pass over all fetched issues.
         */
        private final Map<String, AlmIssueEntity> rightReqIssues;
        private final Map<String, AlmIssueEntity> rightSubtask;
        private final Map<String, AlmIssueEntity> notReqIssuesHasPd;
        private final Map<String, AlmIssueEntity> justLinkedKeyIssues;
        /**
         * Keyed by recentId and filled for every fetched issue, including those later skipped by
         * the validity filter.
         */
        private final Map<String, IssueTypeV3> issueTypeCache;  // 구분 결과 캐시
        /**
         * Keyed by requirement issue key; holds the label computed once for each right
         * requirement.
         */
        private final Map<String, ReqDisplayInfo> reqInfoCache; // Req 정보 캐시
        private final Map<String, TreeMapWorkerVO> contributionMap;
        /**
         * For each accountId, the 'reqKey::recentId' pairs already counted.
         */
        private final Map<String, Set<String>> processedIssuesByAssignee;
        private final Long pdServiceId;
        private final List<VersionIdNameDTO> versionIdNames;
        /**
         * For each accountId, task nodes keyed by requirement key. They are copied into the
         * workers' children only in buildSortedResultForTreeMap, so the children lists stay empty
         * until then.
         */
        private final Map<String, Map<String, TreeMapTaskListVO>> workerTaskMap;
    }

    // Req 표시 정보를 캐시하기 위한 헬퍼 클래스
    @Getter
    @Builder
    private static class ReqDisplayInfo {
        /**
         * displayName is the combined '[ versions ] - summary' label used as the task node name;
         * the other fields hold its parts.
         */
        private final String reqKey;
        private final String versionNames;
        private final String summary;
        private final String displayName;
    }
}
