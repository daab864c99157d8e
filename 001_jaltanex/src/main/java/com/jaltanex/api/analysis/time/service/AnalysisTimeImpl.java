/*
 * Builds time-based chart data (heat map, scatter, combined created/updated chart, vertical
 * timeline, ridge line) for issues tied to one pdServiceId and its versions, all read through the
 * issue repository wrapper. Heat map and scatter share getDateHistogramCardinalityData, which
 * counts distinct issue keys per day and splits them into requirement issues and the rest. The
 * other charts fetch whole documents and group them by yyyy-MM-dd in Java, keyed by the string
 * from transformDate. Several methods write size, sources, sort field and include fields into the
 * caller's TimeDTO before querying. Missing dates are filled in on a new TimeDTO built by
 * copyWithDates.
 */
package com.jaltanex.api.analysis.time.service;

import com.jaltanex.api.analysis.time.model.dto.TimeDTO;
import com.jaltanex.api.analysis.time.model.vo.AlmIssueStatVO;
import com.jaltanex.api.analysis.time.model.vo.DateIssueCountVO;
import com.jaltanex.api.analysis.time.model.vo.HeatMapDateVO;
import com.jaltanex.api.analysis.time.model.vo.HeatMapVO;
import com.jaltanex.api.analysis.time.model.vo.IssueKeyUpdateCountVO;
import com.jaltanex.api.analysis.time.model.vo.KeyVerSummaryByIssueVO;
import com.jaltanex.api.analysis.time.model.RidgeLineVO;
import com.jaltanex.api.analysis.time.model.vo.ScatterChartVO;
import com.jaltanex.api.analysis.time.model.vo.StatusCountVO;
import com.jaltanex.api.analysis.time.model.vo.VerticalTimeLineVO;
import com.jaltanex.api.issue.almapi.model.entity.AlmIssueEntity;
import com.jaltanex.api.requirement.service.RequirementService;
import com.jaltanex.api.util.ParseUtil;
import com.jaltanex.api.util.model.dto.PdServiceAndIsReqDTO;
import com.jaltanex.egovframework.javaservice.esframework.esquery.SimpleQuery;
import com.jaltanex.egovframework.javaservice.esframework.esquery.filter.RangeQueryFilter;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.CompositeSourceDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SortDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SubGroupFieldDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.AggregationCardinalityRequestDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.DocumentAggregations;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.DocumentBucket;
import com.jaltanex.egovframework.javaservice.esframework.repository.common.EsCommonRepositoryWrapper;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * Spring service registered under the bean name "analysisTime"; Lombok builds the constructor from
 * the final fields.
 */
@Slf4j
@Service("analysisTime")
@RequiredArgsConstructor
public class AnalysisTimeImpl implements AnalysisTime {
    /**
     * Every query in this class goes through this wrapper, and its hits come back as
     * AlmIssueEntity documents.
     */
    private final EsCommonRepositoryWrapper<AlmIssueEntity> esCommonRepositoryWrapper;
    private final RequirementService requirementService;

    // 수정/접수 요구사항 조회 및 요구사항 수정이력 기반 연관 ISSUE 조회 통합 메서드
    @Override
    public DateIssueCountVO getDateHistogramCardinalityData(TimeDTO timeDTO) {
        // Runs two per-day distinct-key aggregations over the same "updated" range and subtracts
        // one from the other. Both date bounds are passed through String.valueOf, so callers here
        // first normalize the DTO with processTimeRangeDTO.
        Long pdServiceId = timeDTO.getPdServiceAndIsReq().getPdServiceId();
        List<Long> versions = timeDTO.getPdServiceAndIsReq().getPdServiceVersions();

        // Requirement issues only: pdServiceId must equal the service, a version must be in the
        // list, isReq must be true, and "updated" must fall in the range. The cardinality
        // sub-aggregation counts distinct "key" values per day.
        DocumentAggregations reqIssueAggregations = this.esCommonRepositoryWrapper.aggregateCardinalityByDay(
                SimpleQuery
                        .aggregation(AggregationCardinalityRequestDTO.builder()
                                .mainFieldAlias("updated")
                                .mainField("updated")
                                .cardinality(SubGroupFieldDTO.builder()
                                        .subFieldAlias("key")
                                        .subField("key")
                                        .build())
                                .build()
                        )
                        .andTermQueryMust("pdServiceId", pdServiceId)
                        .andTermsQueryFilter("pdServiceVersions", versions)
                        .andTermQueryMust("isReq", Boolean.TRUE)
                        .andRangeQueryFilter(RangeQueryFilter.of("updated").betweenDate(
                                String.valueOf(timeDTO.getStartDate()), String.valueOf(timeDTO.getEndDate())))
        );


        // Keyed by yyyy-MM-dd. It is a HashMap, so iteration order is unspecified and later
        // consumers sort or ignore the order.
        Map<String, Integer> reqIssueCountsOfDate = new HashMap<>();

        // deepestList yields the innermost buckets, one per day of the date aggregation.
        for (DocumentBucket docBucket : reqIssueAggregations.deepestList()) {
            String date = docBucket.valueByName("updated");
            Float key = docBucket.floatCountByName("key");
            // The cardinality arrives as a Float and is rounded to the nearest int, so 3.0 becomes
            // 3 and 2.5 becomes 3.
            int integerOfKey = Math.round(key);
            // If two buckets trim to the same day, the later bucket overwrites the earlier one's
            // count.
            reqIssueCountsOfDate.put(transformDate(date), integerOfKey);
        }

        // All issues linked to the service by the linkedIssuePdServiceIds and
        // linkedIssuePdServiceVersions fields, with no isReq filter, so these daily totals include
        // the requirement issues counted above.
        DocumentAggregations allIssueAggregations = this.esCommonRepositoryWrapper.aggregateCardinalityByDay(
                SimpleQuery
                        .aggregation(AggregationCardinalityRequestDTO.builder()
                                .mainFieldAlias("updated")
                                .mainField("updated")
                                .cardinality(SubGroupFieldDTO.builder()
                                        .subFieldAlias("key")
                                        .subField("key")
                                        .build())
                                .build()
                        )
                        .andTermsQueryFilter("linkedIssuePdServiceIds", List.of(pdServiceId))
                        .andTermsQueryFilter("linkedIssuePdServiceVersions", versions)
                        .andRangeQueryFilter(RangeQueryFilter.of("updated").betweenDate(
                                String.valueOf(timeDTO.getStartDate()), String.valueOf(timeDTO.getEndDate())))
        );

        // Same shape as reqIssueCountsOfDate: day string to rounded distinct-key count.
        Map<String, Integer> allIssueCountsOfDate = new HashMap<>();

        for (DocumentBucket documentBucket : allIssueAggregations.deepestList()) {
            String date = documentBucket.valueByName("updated");
            Float key = documentBucket.floatCountByName("key");
            int integerOfKey = Math.round(key);
            allIssueCountsOfDate.put(transformDate(date), integerOfKey);
        }

        // Starts from the totals and, for each requirement day, subtracts the requirement count to
        // leave related issues only. For example, a day with 7 linked issues and 3 requirements
        // gives 4.
        Map<String, Integer> notReqIssueCountsOfDate = new HashMap<>(allIssueCountsOfDate);

        for (Map.Entry<String, Integer> entry : reqIssueCountsOfDate.entrySet()) {
            String date = entry.getKey();
            // A requirement day missing from the totals reads as 0, so it is still added to this
            // map (with 0). The result therefore has every requirement day as a key.
            Integer totalCount = notReqIssueCountsOfDate.getOrDefault(date, 0);
            Integer reqCount = entry.getValue();

            // Clamped at zero because requirement issues are matched by different fields than the
            // totals. For example, 2 total and 5 requirements gives 0, not -3.
            notReqIssueCountsOfDate.put(date, Math.max(0, totalCount - reqCount));
        }

        return DateIssueCountVO.builder()
                .reqIssuesDateCountMap(reqIssueCountsOfDate)
                .notReqIssuesCountMap(notReqIssueCountsOfDate)
                .build();
    }

    /**
     * Normalizes the date window, reuses the cardinality counts, and turns each day map into a
     * list of date/count pairs. The lists keep HashMap order, so they are not sorted by date.
     */
    @Override
    public HeatMapVO getHeatMapDataByUpdated(TimeDTO timeDTO) {
        TimeDTO processedTimeDTO = this.processTimeRangeDTO(timeDTO);
        DateIssueCountVO dateHistogramCardinalityData = getDateHistogramCardinalityData(processedTimeDTO);

        List<HeatMapDateVO> reqIssueDateVO = processHeatMapData(dateHistogramCardinalityData.getReqIssuesDateCountMap());
        List<HeatMapDateVO> notReqIssueDateVO = processHeatMapData(dateHistogramCardinalityData.getNotReqIssuesCountMap());

        return HeatMapVO.builder()
                .requirement(reqIssueDateVO)
                .relationIssue(notReqIssueDateVO)
                .build();
    }

    /**
     * Fills in missing bounds with a one-year window computed in UTC. With neither date, it uses
     * today minus one year to today. With only a start, the end is start plus one year, capped at
     * today. With only an end, the start is one year earlier. Dates must be ISO yyyy-MM-dd or
     * LocalDate.parse throws.
     */
    private TimeDTO processTimeRangeDTO(TimeDTO originalDTO) {
        LocalDate now = LocalDate.now(ZoneId.of("UTC"));
        String startDate = originalDTO.getStartDate();
        String endDate = originalDTO.getEndDate();

        if (startDate == null && endDate == null) {
            return copyWithDates(originalDTO,
                    String.valueOf(now.minusYears(1)),
                    String.valueOf(now)
            );
        } else if (startDate != null && endDate == null) {
            LocalDate startLocalDate = LocalDate.parse(startDate);
            LocalDate endLocalDate = startLocalDate.plusYears(1);
            // Capping keeps the window from reaching into the future. For example, a start six
            // months ago gives an end of today rather than six months ahead.
            endLocalDate = endLocalDate.isAfter(now) ? now : endLocalDate;
            return copyWithDates(originalDTO,
                    startDate,
                    String.valueOf(endLocalDate)
            );
        } else if (startDate == null && endDate != null) {
            LocalDate endLocalDate = LocalDate.parse(endDate);
            return copyWithDates(originalDTO,
                    String.valueOf(endLocalDate.minusYears(1)),
                    endDate
            );
        } else {
            // When both dates are present, the caller's own DTO is returned, not a copy, and no
            // one-year limit is applied.
            return originalDTO;
        }
    }

    /**
     * The new DTO receives only pdServiceAndIsReq and the two dates. Size, sources, sort field and
     * include fields stay at whatever TimeDTO sets for a new instance.
     */
    private TimeDTO copyWithDates(TimeDTO originalDTO, String startDate, String endDate) {
        TimeDTO newDTO = new TimeDTO();
        newDTO.setPdServiceAndIsReq(originalDTO.getPdServiceAndIsReq());
        newDTO.setStartDate(startDate);
        newDTO.setEndDate(endDate);
        return newDTO;
    }

    /**
     * One HeatMapDateVO per map entry, in the map's iteration order. An empty map gives an empty
     * list.
     */
    private List<HeatMapDateVO> processHeatMapData(Map<String, Integer> issueCountsOfDate) {
        return issueCountsOfDate.entrySet().stream()
                .map(entry -> new HeatMapDateVO(entry.getKey(), entry.getValue()))
                .collect(Collectors.toList());
    }

    /**
     * Combines per-day creation totals with per-day status counts from updates. This mutates the
     * caller's DTO, and the two helpers below then rewrite its sources, sort field and include
     * fields in turn. Created data is inserted first with empty status lists, and updated data
     * then supplies the status lists. A day that only has updates gets totals of 0.
     */
    @Override
    public List<AlmIssueStatVO> getMultiCombinationChartData(TimeDTO timeDTO) {
        // TimeDTO의 size를 10,000으로 설정
        timeDTO.setSize(10000);

        // 생성일 기준 이슈 상태 가져오기
        List<AlmIssueStatVO> createdIssueStatusByDate = getCreatedIssueStatusByDate(timeDTO);

        // 업데이트일 기준 이슈 상태 가져오기
        List<AlmIssueStatVO> updatedIssueStatusByDate = getUpdatedIssueStatusByDate(timeDTO);

        // 결과를 병합할 Map 생성
        Map<String, AlmIssueStatVO> mergedMap = new LinkedHashMap<>();

        // 생성일 기준 데이터를 먼저 추가
        createdIssueStatusByDate.stream()
                .filter(Objects::nonNull)
                .forEach(stat -> mergedMap.put(stat.getDate(),
                        AlmIssueStatVO.builder()
                                .date(stat.getDate())
                                .totalRequirements(stat.getTotalRequirements())
                                .totalRelationIssues(stat.getTotalRelationIssues())
                                .requirementStatuses(new ArrayList<>())  // 초기화
                                .relationIssueStatuses(new ArrayList<>())  // 초기화
                                .build()));

        // 업데이트일 기준 데이터를 병합
        updatedIssueStatusByDate.stream()
                .filter(Objects::nonNull)
                .forEach(stat -> mergedMap.compute(stat.getDate(), (key, existing) -> {
                    // The day had updates but no creations in range, so both totals are 0 and only
                    // the status lists are present.
                    if (existing == null) {
                        return AlmIssueStatVO.builder()
                                .date(stat.getDate())
                                .totalRequirements(0L)
                                .totalRelationIssues(0L)
                                .requirementStatuses(stat.getRequirementStatuses())
                                .relationIssueStatuses(stat.getRelationIssueStatuses())
                                .build();
                    }
                    // Keeps the creation totals and takes the status lists exactly as the
                    // updated-date helper built them.
                    return AlmIssueStatVO.builder()
                            .date(existing.getDate())
                            .totalRequirements(existing.getTotalRequirements())
                            .totalRelationIssues(existing.getTotalRelationIssues())
                            .requirementStatuses(stat.getRequirementStatuses())
                            .relationIssueStatuses(stat.getRelationIssueStatuses())
                            .build();
                }));

        // 병합된 결과를 날짜 순으로 정렬하여 반환
        return mergedMap.values().stream()
                .sorted(Comparator.comparing(AlmIssueStatVO::getDate))
                .collect(Collectors.toList());
    }


    /**
     * Counts issues created on each day of the range, split into requirement and related issues.
     * Every hit is pulled by paging a composite aggregation keyed on updated and recent_id, both
     * descending. Hits are limited to issues linked to the service, created in the range, and
     * having a status field.
     */
    private List<AlmIssueStatVO> getCreatedIssueStatusByDate(TimeDTO timeDTO) {
        Long pdServiceId = timeDTO.getPdServiceAndIsReq().getPdServiceId();
        List<Long> versions = timeDTO.getPdServiceAndIsReq().getPdServiceVersions();

        // Only these source fields are returned. The created value supplies the date, and isReq
        // plus pdServiceId drive isRequirementIssueWithMatchingService.
        timeDTO.setIncludeFields(new String[]{"created", "updated", "pdServiceId", "isReq"});
        // The composite sources define the paging key, so each page resumes after the last
        // (updated, recent_id) pair.
        timeDTO.setSources(List.of(CompositeSourceDTO.builder()
                        .fieldAlias("update_date")
                        .field("updated")
                        .isAscending(false)
                        .build(),
                CompositeSourceDTO.builder()
                        .fieldAlias("recent_id")
                        .field("recent_id")
                        .isAscending(false)
                        .build()));
        timeDTO.setSortField("updated");

        // The range filter here is on "created", unlike getUpdatedIssueStatusByDate, which filters
        // on "updated".
        List<AlmIssueEntity> allIssues = this.esCommonRepositoryWrapper
                .compositeAllHits(SimpleQuery.composite(timeDTO)
                        .andTermsQueryFilter("linkedIssuePdServiceIds", List.of(pdServiceId))
                        .andTermsQueryFilter("linkedIssuePdServiceVersions", versions)
                        .andRangeQueryFilter(RangeQueryFilter.of("created").betweenDate(
                                String.valueOf(timeDTO.getStartDate()), String.valueOf(timeDTO.getEndDate())))
                        .andExistsQueryFilter("status")// status 가 있는 데이터만 추출하여 컴포짓
                        .orderBy(SortDTO.builder()
                                .field("overallUpdatedDate")
                                .sortType("desc")
                                .build()))
                .toDocs();

        // LinkedHashMap keeps first-seen day order. The caller re-sorts by date anyway.
        Map<String, AlmIssueStatVO> tempMap = new LinkedHashMap<>();

        allIssues.stream()
                .filter(Objects::nonNull)
                .forEach(entity -> {
                    String date = transformDate(entity.stringValueOfCreatedDate());
                    if (date == null) return;

                    // Counts as a requirement only when isReq is true and pdServiceId equals this
                    // service. A requirement of another service that is linked here counts as a
                    // related issue.
                    boolean isReqIssue = isRequirementIssueWithMatchingService(entity, pdServiceId);

                    // The first issue of a day creates the entry with 1/0 or 0/1, and later issues
                    // increment it in place. For example, two requirements and one related issue
                    // on a day give totals of 2 and 1.
                    tempMap.compute(date, (key, existingStatVO) -> {
                        if (existingStatVO == null) {
                            return AlmIssueStatVO.builder()
                                    .date(date)
                                    .totalRequirements(isReqIssue ? 1L : 0L)
                                    .totalRelationIssues(isReqIssue ? 0L : 1L)
                                    .build();
                        } else {
                            if (isReqIssue) {
                                existingStatVO.addTotalRequirements(1L);
                            } else {
                                existingStatVO.addTotalRelationIssues(1L);
                            }
                            return existingStatVO;
                        }
                    });
                });

        return new ArrayList<>(tempMap.values());
    }


    /**
     * Groups issues updated within the range by their update day and counts status names
     * separately for requirement and related issues. The paging setup matches the created-date
     * helper.
     */
    private List<AlmIssueStatVO> getUpdatedIssueStatusByDate(TimeDTO timeDTO) {
        Long pdServiceId = timeDTO.getPdServiceAndIsReq().getPdServiceId();
        List<Long> versions = timeDTO.getPdServiceAndIsReq().getPdServiceVersions();

        timeDTO.setSources(List.of(CompositeSourceDTO.builder()
                        .fieldAlias("update_date")
                        .field("updated")
                        .isAscending(false)
                        .build(),
                CompositeSourceDTO.builder()
                        .fieldAlias("recent_id")
                        .field("recent_id")
                        .isAscending(false)
                        .build()));
        timeDTO.setSortField("updated");
        // The status name field is added to the returned fields so extractStatusName has data to
        // read.
        timeDTO.setIncludeFields(new String[]{"created", "updated", "pdServiceId", "isReq", "status.status_name.keyword"});

        List<AlmIssueEntity> allIssues = this.esCommonRepositoryWrapper
                .compositeAllHits(SimpleQuery.composite(timeDTO)
                        .andTermsQueryFilter("linkedIssuePdServiceIds", List.of(pdServiceId))
                        .andTermsQueryFilter("linkedIssuePdServiceVersions", versions)
                        .andRangeQueryFilter(RangeQueryFilter.of("updated").betweenDate(
                                String.valueOf(timeDTO.getStartDate()), String.valueOf(timeDTO.getEndDate())))
                        .andExistsQueryFilter("status")// status 가 있는 데이터만 추출하여 컴포짓
                        .orderBy(SortDTO.builder()
                                .field("overallUpdatedDate")
                                .sortType("desc")
                                .build()))
                .toDocs();

        Map<String, AlmIssueStatVO> tempMap = new LinkedHashMap<>();

        allIssues.stream()
                .filter(Objects::nonNull)
                .forEach(entity -> {
                    String date = transformDate(entity.stringValueOfUpdatedDate());
                    if (date == null) return;

                    // An issue with no status or no status name is counted under "UNKNOWN".
                    String status = extractStatusName(entity);
                    boolean isReqIssue = isRequirementIssueWithMatchingService(entity, pdServiceId);

                    // updateOrCreateStatVO returns a new VO each time, carrying only the date and
                    // the two status lists. Totals are not set here, which is why the merge in
                    // getMultiCombinationChartData takes totals from the created-date data.
                    tempMap.compute(date, (key, existingStatVO) ->
                            updateOrCreateStatVO(date, status, isReqIssue, existingStatVO)
                    );
                });

        return new ArrayList<>(tempMap.values());
    }


    /**
     * Produces one point per day holding the requirement count and the related-issue count. It
     * uses the same window defaulting and cardinality data as the heat map.
     */
    @Override
    public List<ScatterChartVO> getScatterData(TimeDTO timeDTO) {
        // 시간 범위를 1년으로 설정하고 DTO를 재생성
        TimeDTO processedTimeDTO = processTimeRangeDTO(timeDTO);

        // 재생성된 DTO를 사용하여 데이터를 가져옴
        DateIssueCountVO dateHistogramCardinalityData = getDateHistogramCardinalityData(processedTimeDTO);

        // Every key of this map is also a key of notReqIssuesCountMap, because the subtraction
        // step adds missing days with 0.
        Map<String, Integer> reqIssuesDateCountMap = dateHistogramCardinalityData.getReqIssuesDateCountMap();
        Map<String, Integer> notReqIssuesCountMap = dateHistogramCardinalityData.getNotReqIssuesCountMap();

        Map<String, ScatterChartVO> scatterChartVOMap = new HashMap<>();

        // reqIssuesDateCountMap을 사용하여 requirement 데이터 추가
        reqIssuesDateCountMap.forEach((date, count) -> {
            // The first map to mention a day creates its point with zeros, and the second map then
            // fills its own field on that same object.
            ScatterChartVO scatterChartVO = scatterChartVOMap.computeIfAbsent(date, key ->
                    ScatterChartVO.builder()
                            .date(key)
                            .requirement(0L)
                            .relationIssue(0L)
                            .build()
            );
            // Starts from 0, so this records the day's requirement count from the cardinality
            // data.
            scatterChartVO.addRequirement(count);
        });

        // notReqIssuesCountMap을 사용하여 relationIssue 데이터 추가
        notReqIssuesCountMap.forEach((date, count) -> {
            ScatterChartVO scatterChartVO = scatterChartVOMap.computeIfAbsent(date, key ->
                    ScatterChartVO.builder()
                            .date(key)
                            .requirement(0L)
                            .relationIssue(0L)
                            .build()
            );
            // Fills in the related-issue side, which is already clamped to be non-negative.
            scatterChartVO.addRelationIssue(count);
        });

        // 결과를 날짜 순서대로 정렬하여 반환
        return scatterChartVOMap.values().stream()
                .sorted(Comparator.comparing(ScatterChartVO::getDate))
                .toList();
    }


    /**
     * Returns requirement issues of the service updated in the given range, newest first, as
     * timeline entries. The dates are passed unchanged with no defaulting, and the caller's DTO is
     * mutated with paging and field settings.
     */
    @Override
    public List<VerticalTimeLineVO> getUpdatedReqIssueByDateRange(TimeDTO timeDTO) {
        timeDTO.setSources(List.of(CompositeSourceDTO.builder()
                        .fieldAlias("update_date")
                        .field("updated")
                        .isAscending(false)
                        .build(),
                CompositeSourceDTO.builder()
                        .fieldAlias("recent_id")
                        .field("recent_id")
                        .isAscending(false)
                        .build()));
        timeDTO.setSortField("updated");
        // Only the fields the timeline entry uses are fetched: versions, summary, project name and
        // updated.
        timeDTO.setIncludeFields(new String[]{"pdServiceVersions", "summary.keyword", "project.project_name.keyword", "updated"});

        List<AlmIssueEntity> verticalTimelineIssueList = this.esCommonRepositoryWrapper.compositeAllHits(
                SimpleQuery.composite(timeDTO)
                        .andTermsQueryFilter("pdServiceVersions", timeDTO.getPdServiceAndIsReq().getPdServiceVersions())
                        .andTermQueryMust("pdServiceId", timeDTO.getPdServiceAndIsReq().getPdServiceId())
                        .andRangeQueryFilter(RangeQueryFilter.of("updated").betweenDate(
                                timeDTO.getStartDate(), timeDTO.getEndDate()))
                        .andTermQueryMust("isReq", true)
                        .orderBy(SortDTO.builder().field("updated").sortType("desc").build())
        ).toDocs();

        // The list order follows the query's descending "updated" sort.
        return buildAlmIssueToVerticalTimelineVO(verticalTimelineIssueList);
    }

    /**
     * Counts, per day and per requirement key, how many update events touch that requirement. An
     * event can come from the requirement itself, from a child issue naming it as parent, or from
     * an issue listing it in linkedIssues. Requirements come from a window of one year ending at
     * endDate. Update events come from findAllIssuesByUpdateHistory using the caller's raw dates,
     * so the two windows can differ.
     */
    @Override
    public List<RidgeLineVO> getRidgeLineData(TimeDTO timeDTO) {
        Long pdServiceId = timeDTO.getPdServiceAndIsReq().getPdServiceId();

        // 요구사항 타입 이슈만 추출
        List<AlmIssueEntity> retrievedReqIssues = this.retrieveReqIssues(timeDTO);

        // With no requirements there is nothing to attribute updates to, so an empty list is
        // returned before the second query.
        if (retrievedReqIssues.isEmpty()) {
            return Collections.emptyList();
        }

        // index reqkey : version, summary 로 key랑 매핑
        Map<String, KeyVerSummaryByIssueVO> keyToSummaryMap = buildKeyVerSummaryMapByIssues(retrievedReqIssues);
        // Recent ids of the fetched requirements. A child or linked reference counts only when it
        // points into this set.
        Set<String> recentIdSetOfReqIssue = retrievedReqIssues
                .stream().map(AlmIssueEntity::getRecentId)
                .collect(Collectors.toSet());

        // Day to (requirement key to update count). Built up by
        // processDateIssueUpdateCountsMapByIssueKey.
        Map<String, Map<String, IssueKeyUpdateCountVO>> dateIssueUpdateCountsMap = new HashMap<>();

        List<AlmIssueEntity> allIssuesByUpdateHistory = this.findAllIssuesByUpdateHistory(timeDTO);

        if (allIssuesByUpdateHistory.isEmpty()) {
            return Collections.emptyList();
        }

        // 전체 연관이슈 문서 조회
        for (AlmIssueEntity issue : allIssuesByUpdateHistory) {
            // Every credit this issue gives, in any of the three branches below, goes to this
            // single day.
            String updateDate = transformDate(issue.stringValueOfUpdatedDate());   // updated 필드 yyyy-MM-dd 값으로 가공

            // 요구사항 업데이트 히스토리
            if (isRequirementIssueWithMatchingService(issue, pdServiceId)) {
                // A requirement's own update is credited to its own key.
                String key = issue.getKey();
                processDateIssueUpdateCountsMapByIssueKey(dateIssueUpdateCountsMap, updateDate, key);
            }

            // 요구사항으로부터 파생된 상세이슈 업데이트 히스토리
            if (!ObjectUtils.isEmpty(issue.getPdServiceId()) && ObjectUtils.nullSafeEquals(issue.getPdServiceId(), pdServiceId) && issue.getIsReq().equals(Boolean.FALSE)) {
                // A non-requirement issue of the same service credits its parent requirement. The
                // parent's recent id is rebuilt from this issue's recent id plus parentReqKey.
                String parentReqKey = issue.getParentReqKey();
                String parentReqRecentId = getParentReqRecentId(issue);
                // A parent that is not among the fetched requirements, for example one last
                // updated outside their window, gets no credit.
                if (!ObjectUtils.isEmpty(parentReqRecentId) && recentIdSetOfReqIssue.contains(parentReqRecentId)) {
                    processDateIssueUpdateCountsMapByIssueKey(dateIssueUpdateCountsMap, updateDate, parentReqKey);
                }
            }

            // 동일 서비스 내부 이슈들 업데이트 히스토리
            List<String> linkedIssues = issue.getLinkedIssues();
            // Issues without links skip only the third kind of credit. The first two have already
            // been applied above.
            if (ObjectUtils.isEmpty(linkedIssues)) continue;
            for (String linkedIssueRecentId : linkedIssues) {
                if (recentIdSetOfReqIssue.contains(linkedIssueRecentId)) {
                    // The key is taken from the linked recent id's last segment via ParseUtil. It
                    // must equal the requirement's key for the later summary lookup to succeed.
                    String keyOfRecentId = ParseUtil.getLastSegment(linkedIssueRecentId);
                    processDateIssueUpdateCountsMapByIssueKey(dateIssueUpdateCountsMap, updateDate, keyOfRecentId);
                }
            }
        }

        // 리턴할 데이터 리스트 생성
        List<RidgeLineVO> ridgeLineData = new ArrayList<>();
        // Days are emitted in ascending order because yyyy-MM-dd strings sort chronologically.
        // Keys within a day follow HashMap order.
        dateIssueUpdateCountsMap.entrySet().stream() // entrySet -> 날짜별로 접근
                .sorted(Map.Entry.comparingByKey())
                .forEach(e -> {
                    String date = e.getKey(); // 날짜
                    for (Map.Entry<String, IssueKeyUpdateCountVO> entry : e.getValue().entrySet()) {
                        String key = entry.getKey();
                        IssueKeyUpdateCountVO issueKeyUpdateCountVO = entry.getValue();
                        KeyVerSummaryByIssueVO keyVerSummaryByIssue = keyToSummaryMap.get(key);
                        // Counts under a key with no summary entry are dropped rather than emitted
                        // without version and summary.
                        if (keyVerSummaryByIssue == null) continue;
                        // Versions are turned into strings and joined. For example, [1, 3] becomes
                        // "1,3".
                        String versionsWithComma = versionLinkWithComma(keyVerSummaryByIssue.getVersions().stream().
                                map(String::valueOf).collect(Collectors.toList()));
                        ridgeLineData.add(
                                RidgeLineVO.builder()
                                        .updateDate(date)
                                        .key(key)
                                        .version(versionsWithComma)
                                        .summary(keyVerSummaryByIssue.getSummary())
                                        .updatedCount(issueKeyUpdateCountVO.getUpdateCount())
                                        .build()
                        );
                    }
                });

        // A single point is padded to three points by reRenderRidgeLineDate. Otherwise the list is
        // returned as built.
        if (ridgeLineData.size() == 1){
            return reRenderRidgeLineDate(ridgeLineData);
        } else{
            return ridgeLineData;
        }
    }

    /**
     * Maps each requirement key to its summary and versions. When several documents share a key,
     * their version lists are merged, de-duplicated and sorted, and the first document's summary
     * is kept. For example, [1, 3] merged with [3, 2] gives [1, 2, 3]. A key seen only once keeps
     * its list as stored.
     */
    private Map<String, KeyVerSummaryByIssueVO> buildKeyVerSummaryMapByIssues(List<AlmIssueEntity> issueEntityList) {
        if (ObjectUtils.isEmpty(issueEntityList)) {
            return Collections.emptyMap();
        }

        return issueEntityList.stream()
                .collect(Collectors.toMap(
                        AlmIssueEntity::getKey, // key
                        // Value : KeyVerSummaryByIssueVO
                        issue -> KeyVerSummaryByIssueVO.builder()
                        .key(issue.getKey())
                        .summary(issue.getSummary())
                        .versions(issue.getPdServiceVersions())
                        .build(),
                        (existing, incoming) -> {
                            // Value 충돌 시 병합 로직
                            // 버전 리스트 합치기
                            List<Long> mergedVersions = Stream.concat(existing.getVersions().stream(), incoming.getVersions().stream())
                                    .distinct()  // 중복 제거
                                    .sorted()  // 정렬
                                    .collect(Collectors.toList());

                            // 병합된 버전 리스트로 새 객체 생성
                            return KeyVerSummaryByIssueVO.builder()
                                    .key(existing.getKey())
                                    .summary(existing.getSummary())
                                    .versions(mergedVersions)
                                    .build();
                        }
                ));
    }

    /**
     * Builds the parent's recent id as the prefix of this issue's recent id returned by
     * getPrefixIncludingLastDelimiter, followed by the parent key. The result is null if the
     * parent key, the recent id or that prefix is empty.
     */
    private String getParentReqRecentId(AlmIssueEntity issue) {
        String parentReqIssueKey = issue.getParentReqKey();
        String connectIdWithProjectKey = ParseUtil.getPrefixIncludingLastDelimiter(issue.recentId());

        if (ObjectUtils.isEmpty(issue.getParentReqKey())) return null;
        if (ObjectUtils.isEmpty(issue.getRecentId())) return null;
        if (ObjectUtils.isEmpty(connectIdWithProjectKey)) return null;

        return connectIdWithProjectKey + parentReqIssueKey;
    }

    /**
     * Adds 1 to the count at [updateDate][key], creating the inner map or the counter as needed.
     * For example, three calls with the same day and key leave updateCount 3.
     */
    private void processDateIssueUpdateCountsMapByIssueKey(Map<String, Map<String, IssueKeyUpdateCountVO>> dateIssueUpdateCountsMap,
                                                           String updateDate, String key) {

        dateIssueUpdateCountsMap
                .computeIfAbsent(updateDate, k -> new HashMap<>()) // 날짜가 없으면 새로 만들고 가져오기
                .compute(key, (k, existing) -> {
                    if (existing == null) {
                        return IssueKeyUpdateCountVO.builder()
                                .key(key)
                                .updateCount(1L)
                                .build();
                    } else {
                        existing.addUpdateCount(1L);
                        return existing;
                    }
                });
    }

    /**
     * An empty or null list gives "", a single entry is returned as is, and more entries are
     * joined with commas. For example, ["1", "2"] gives "1,2".
     */
    private String versionLinkWithComma(List<String> versions) {
        if (versions == null || versions.isEmpty()) {
            return "";
        }

        if (versions.size() == 1) {
            return versions.get(0);
        }

        return versions.stream().
                map(String::valueOf).
                collect(Collectors.joining(","));
    }

    /**
     * One timeline entry per issue, in input order. The project name becomes "" when the project
     * or its name is empty.
     */
    private List<VerticalTimeLineVO> buildAlmIssueToVerticalTimelineVO(List<AlmIssueEntity> almIssueEntityList) {
        List<VerticalTimeLineVO> verticalTimelineList = new ArrayList<>();
        for (AlmIssueEntity almIssueEntity : almIssueEntityList) {
            String projectName;
            if (!ObjectUtils.isEmpty(almIssueEntity.getProject()) && !ObjectUtils.isEmpty(almIssueEntity.getProject().getName())) {
                projectName = almIssueEntity.getProject().getName();
            } else{
                projectName = "";
            }

            verticalTimelineList.add(
                    VerticalTimeLineVO.builder()
                            .pdServiceVersions(almIssueEntity.getPdServiceVersions())
                            .projectName(projectName)
                            .updated(almIssueEntity.getUpdated())
                            .summary(almIssueEntity.getSummary())
                            .build()
            );
        }
        return verticalTimelineList;
    }

    private List<AlmIssueEntity> findReqIssueWithOverallUpdateHistory(TimeDTO timeDTO) {
        return this.esCommonRepositoryWrapper.findHits(
                SimpleQuery.termQueryMust("pdServiceId", timeDTO.fetchPdServiceLink())
                        .andTermsQueryFilter("pdServiceVersions", timeDTO.fetchPdServiceVersionLinks())
                        .andTermQueryMust("isReq", timeDTO.fetchIsReq())
                        .andRangeQueryFilter
                                (RangeQueryFilter.of("overallUpdatedDate")
                                        .betweenDate(timeDTO.getStartDate(), timeDTO.getEndDate()))
                        .orderBy(SortDTO.builder()
                                .field("overallUpdatedDate")
                                .sortType("desc")
                                .build())
        ).toDocs();
    }

    /**
     * Fetches issues linked to the service and versions that have an assignee and an isReq flag
     * matching the DTO, updated within the caller's start and end dates, newest first.
     */
    private List<AlmIssueEntity> findAllIssuesByUpdateHistory(TimeDTO timeDTO) {
        return this.esCommonRepositoryWrapper.findHits(
                SimpleQuery.termsQueryFilter("linkedIssuePdServiceIds", List.of(timeDTO.fetchPdServiceLink()))
                        .andTermsQueryFilter("linkedIssuePdServiceVersions", timeDTO.fetchPdServiceVersionLinks())
                        .andTermQueryMust("isReq", timeDTO.fetchIsReq())
                        .andExistsQueryFilter("assignee")
                        .andRangeQueryFilter(RangeQueryFilter.of("updated").betweenDate(timeDTO.getStartDate(), timeDTO.getEndDate()))
                        .orderBy(SortDTO.builder().field("updated").sortType("desc").build())
        ).toDocs();
    }

    /**
     * Surrounds a lone point with zero-count copies one day before and one day after. For example,
     * a point on day D with count 5 becomes D-1:0, D:5, D+1:0. Lists of any other size are
     * returned unchanged.
     */
    private List<RidgeLineVO> reRenderRidgeLineDate(List<RidgeLineVO> ridgeLineData) {
        if (ridgeLineData.size() == 1) {
            RidgeLineVO singleData = ridgeLineData.get(0);
            LocalDate currentDate = LocalDate.parse(singleData.getUpdateDate());
            String previousDate = currentDate.minusDays(1).toString();
            String nextDate = currentDate.plusDays(1).toString();

            // 하루 전과 다음 날의 데이터 생성 (업데이트 카운트는 0, 다른 필드들은 원본 데이터와 동일)
            RidgeLineVO previousDayData = RidgeLineVO.builder()
                    .version(singleData.getVersion())
                    .updateDate(previousDate)
                    .key(singleData.getKey())
                    .updatedCount(0L)
                    .summary(singleData.getSummary())
                    .build();

            RidgeLineVO nextDayData = RidgeLineVO.builder()
                    .version(singleData.getVersion())
                    .updateDate(nextDate)
                    .key(singleData.getKey())
                    .updatedCount(0L)
                    .summary(singleData.getSummary())
                    .build();

            return List.of(previousDayData, singleData, nextDayData);
        }
        return ridgeLineData;
    }

    // GRAPH COMMON FN
    private String transformDate(String date) {
        // Keeps the first 10 characters and parses them as an ISO date, so a timestamp like
        // yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd. A shorter string or a non-date prefix throws,
        // and it never returns null.
        String subDate = date.substring(0, 10);
        LocalDate localDate = LocalDate.parse(subDate);
        // Re-formatting with the same pattern checks the date without changing how it is written.
        return DateTimeFormatter.ofPattern("yyyy-MM-dd").format(localDate);
    }

    /**
     * True only for an issue whose isReq is true and whose pdServiceId equals the given id. An
     * empty pdServiceId gives false. isReq is unboxed, so the flag must be present.
     */
    private boolean isRequirementIssueWithMatchingService(AlmIssueEntity issue, Long pdServiceId) {
        if (ObjectUtils.isEmpty(issue.getPdServiceId())) return false;
        if (!issue.getIsReq()) return false;
        if (!issue.getPdServiceId().equals(pdServiceId)) return false;

        if (issue.getIsReq() && issue.getPdServiceId().equals(pdServiceId)) {
            return true;
        }
        return false;
    }


    // FN getMultiCombinationChartData COMMON FN
    private String extractStatusName(AlmIssueEntity entity) {
        // The label used as the status-count key. Issues without a status name are grouped
        // together under "UNKNOWN".
        if (entity.getStatus() != null && entity.getStatus().getName() != null) {
            return entity.getStatus().getName();
        } else {
            return "UNKNOWN"; // 또는 다른 기본값
        }
    }

    /**
     * Rebuilds both status maps from the existing VO, adds 1 to the status in the matching
     * category, and returns a new VO with the date and both lists. For example, requirement
     * statuses [Open:2] plus another Open requirement become [Open:3], and the related list is
     * carried over unchanged.
     */
    private AlmIssueStatVO updateOrCreateStatVO(String date, String status, boolean isReqIssue, AlmIssueStatVO existingStatVO) {
        Map<String, Long> requirementStatusMap = getStatusMap(existingStatVO, true);
        Map<String, Long> relationIssueStatusMap = getStatusMap(existingStatVO, false);

        if (isReqIssue) {
            requirementStatusMap.merge(status, 1L, Long::sum);
        } else {
            relationIssueStatusMap.merge(status, 1L, Long::sum);
        }

        return AlmIssueStatVO.builder()
                .date(date)
                .requirementStatuses(toStatusCountList(requirementStatusMap))
                .relationIssueStatuses(toStatusCountList(relationIssueStatusMap))
                .build();
    }

    /**
     * A null VO or a null list gives a fresh mutable map. If a status appears twice in the list,
     * the first count wins.
     */
    private Map<String, Long> getStatusMap(AlmIssueStatVO statVO, boolean isReqIssue) {
        if (statVO == null) {
            return new HashMap<>();
        }

        List<StatusCountVO> statusList = isReqIssue ? statVO.getRequirementStatuses() : statVO.getRelationIssueStatuses();
        if (statusList == null) {
            return new HashMap<>();
        }

        return statusList.stream()
                .collect(Collectors.toMap(
                        StatusCountVO::getStatus,
                        StatusCountVO::getCount,
                        (existing, replacement) -> existing
                ));
    }

    /**
     * The list order follows HashMap iteration, so status order is unspecified.
     */
    private List<StatusCountVO> toStatusCountList(Map<String, Long> statusMap) {
        return statusMap.entrySet().stream()
                .map(entry -> new StatusCountVO(entry.getKey(), entry.getValue()))
                .collect(Collectors.toList());
    }

    // 요구사항 이슈만 조회하는 fn
    private List<AlmIssueEntity> retrieveReqIssues(TimeDTO timeDTO) {
        // The window is always made one year long by applyDefaultTimeRangeByOneYear, even when
        // both dates are given. Only requirement issues of the service and versions that have an
        // assignee and were updated in that window are returned, via findRecentHits.
        TimeDTO processedTimeDTO = applyDefaultTimeRangeByOneYear(timeDTO); // 날짜가 없으면 1년치 날짜를 자동으로 디폴트 값으로 설정
        PdServiceAndIsReqDTO pdServiceAndIsReq = processedTimeDTO.getPdServiceAndIsReq();

        Long pdServiceId = pdServiceAndIsReq.getPdServiceId();
        List<Long> pdServiceVersions = pdServiceAndIsReq.getPdServiceVersions();

        return this.esCommonRepositoryWrapper.findRecentHits(
                SimpleQuery.termQueryMust("pdServiceId", pdServiceId)
                        .andTermsQueryFilter("pdServiceVersions", pdServiceVersions)
                        .andTermQueryFilter("isReq", Boolean.TRUE)
                        .andRangeQueryFilter(RangeQueryFilter.of("updated").betweenDate(
                                processedTimeDTO.getStartDate(), processedTimeDTO.getEndDate()))
                        .andExistsQueryFilter("assignee")
        ).toDocs();
    }

    // startDate, endDate 디폴트 값 설정
    private TimeDTO applyDefaultTimeRangeByOneYear(TimeDTO originalDTO) {
        // Like processTimeRangeDTO, except when both dates are given. In that case the start is
        // replaced with end minus one year, so a caller's shorter or longer window becomes exactly
        // one year ending at endDate.
        LocalDate now = LocalDate.now(ZoneId.of("UTC"));
        String startDate = originalDTO.getStartDate();
        String endDate = originalDTO.getEndDate();

        if (startDate == null && endDate == null) {
            // 둘 다 없을 경우
            return copyWithDates(originalDTO,
                    String.valueOf(now.minusYears(1)),
                    String.valueOf(now)
            );
        } else if (startDate != null && endDate == null) {
            // startDate만 있을 경우
            LocalDate startLocalDate = LocalDate.parse(startDate);
            // The start-only case caps the end at today, the same as processTimeRangeDTO.
            LocalDate endLocalDate = startLocalDate.plusYears(1);
            endLocalDate = endLocalDate.isAfter(now) ? now : endLocalDate;
            return copyWithDates(originalDTO,
                    startDate,
                    String.valueOf(endLocalDate)
            );
        } else if (startDate == null && endDate != null) {
            // endDate만 있을 경우
            LocalDate endLocalDate = LocalDate.parse(endDate);
            return copyWithDates(originalDTO,
                    String.valueOf(endLocalDate.minusYears(1)),
                    endDate
            );
        } else if (startDate != null && endDate != null) {
            // 둘 다 있을 경우, endDate를 기준으로 startDate를 1년 전으로 설정
            LocalDate endLocalDate = LocalDate.parse(endDate);
            // For example, an end date one year and three months after the given start moves the
            // start forward by three months.
            String newStartDate = String.valueOf(endLocalDate.minusYears(1));
            return copyWithDates(originalDTO,
                    newStartDate,
                    endDate
            );
        } else {
            return originalDTO;
        }
    }

    /**
     * Linear search of the set for the first VO with the same key. If found, its count is
     * incremented in place; otherwise a new VO with count 1 is added. Keys are compared with
     * equals, so a VO with a null key throws.
     */
    public void updateOrAddIssueCount(Set<IssueKeyUpdateCountVO> issueKeyUpdateCountVOS, String inputKey) {
        IssueKeyUpdateCountVO foundVO = null;

        // Set을 순회하며 key가 같은 VO를 찾기
        for (IssueKeyUpdateCountVO vo : issueKeyUpdateCountVOS) {
            if (vo.getKey().equals(inputKey)) {
                foundVO = vo;
                break; // 첫 번째로 찾은 객체를 선택
            }
        }

        if (foundVO != null) {
            // 동일한 key를 가진 VO가 있으면 updateCount를 증가
            foundVO.addUpdateCount(1L);
        } else {
            // 동일한 key를 가진 VO가 없으면 새로 추가
            IssueKeyUpdateCountVO newVO = new IssueKeyUpdateCountVO(inputKey, 1L);
            issueKeyUpdateCountVOS.add(newVO);
        }
    }
}
