/*
 * Builds the difficulty and priority distributions of requirement issues created in the last three
 * months. The difficulty methods aggregate Elasticsearch documents by difficulty name and map the
 * buckets onto five fixed levels. The priority methods work in two steps. First they search the
 * matching requirement issues and collect each one's cReqLink ID. Then they ask the backend core
 * service for the priority values of those IDs from the per-service requirement-add table, and
 * sort each value into one of five bands by numeric threshold. The assignee variants differ only
 * by an extra term filter on the assignee account ID.
 */
package com.jaltanex.api.report.rolling3m.service;

import com.jaltanex.api.issue.almapi.model.entity.AlmIssueEntity;
import com.jaltanex.api.report.rolling3m.assignee.model.dto.Rolling3mDTO;
import com.jaltanex.api.report.rolling3m.model.vo.PriorityValueVO;
import com.jaltanex.api.report.rolling3m.model.vo.ReqIssueDifficultyDistributionVO;
import com.jaltanex.api.report.rolling3m.model.vo.ReqIssuePriorityDistributionVO;
import com.jaltanex.api.serverinfo.msa_communicate.BackendCoreReportPerformanceService;
import com.jaltanex.egovframework.javaservice.esframework.esquery.SimpleQuery;
import com.jaltanex.egovframework.javaservice.esframework.esquery.filter.RangeQueryFilter;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.MainGroupDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SearchDocDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.AggregationRequestDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.DocumentAggregations;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.DocumentBucket;
import com.jaltanex.egovframework.javaservice.esframework.repository.common.EsCommonRepositoryWrapper;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Slf4j
public class RequirementDistributionServiceImpl implements RequirementDistributionService {

  /**
   * Provides both the aggregation calls for difficulty and the hit searches that supply
   * requirement IDs for priority.
   */
  private final EsCommonRepositoryWrapper<AlmIssueEntity> esCommonRepositoryWrapper;
  /**
   * Provides the priority value lookup by table name and ID list.
   */
  private final BackendCoreReportPerformanceService backendCoreReportPerformanceService;

  @Override
  public ReqIssueDifficultyDistributionVO selectReqIssueDifficultyDistributionByAssignee(Rolling3mDTO request) {
    // Filters on isReq TRUE, so only requirement issues are counted; the difficulty name is
    // aggregated on its keyword subfield.
    SimpleQuery<MainGroupDTO> query = SimpleQuery.aggregation(
            AggregationRequestDTO.builder().mainField("cReqProperty.cReqDifficultyName.keyword")
                .mainFieldAlias("difficultyGroup").build())
        .andTermQueryFilter("pdServiceId", request.getPdServiceId())
        .andTermsQueryFilter("pdServiceVersions", request.getPdServiceVersions())
        .andTermQueryFilter("assignee.assignee_accountId.keyword", request.getAssigneeId())
        .andTermQueryFilter("isReq", Boolean.TRUE)
        .andRangeQueryFilter(RangeQueryFilter.of("created").betweenDate("now-3M/d", "now"));
    DocumentAggregations aggregations = esCommonRepositoryWrapper.aggregateRecent(query);
    // Only the deepest bucket level is used; each bucket holds one difficulty name and its count.
    List<DocumentBucket> difficultyList = aggregations.deepestList();

    return buildDifficultyDistribution(difficultyList);
  }

  @Override
  public ReqIssueDifficultyDistributionVO selectReqIssueDifficultyDistribution(Rolling3mDTO request) {
    SimpleQuery<MainGroupDTO> query = SimpleQuery.aggregation(
            AggregationRequestDTO.builder().mainField("cReqProperty.cReqDifficultyName.keyword")
                .mainFieldAlias("difficultyGroup").build())
        .andTermQueryFilter("pdServiceId", request.getPdServiceId())
        .andTermsQueryFilter("pdServiceVersions", request.getPdServiceVersions())
        .andTermQueryFilter("isReq", Boolean.TRUE)
        .andRangeQueryFilter(RangeQueryFilter.of("created").betweenDate("now-3M/d", "now"));
    DocumentAggregations aggregations = esCommonRepositoryWrapper.aggregateRecent(query);
    List<DocumentBucket> difficultyList = aggregations.deepestList();

    return buildDifficultyDistribution(difficultyList);
  }

  @Override
  public ReqIssuePriorityDistributionVO selectReqIssuePriorityDistributionByAssignee(Rolling3mDTO rolling3mDTO) {

    // The order of steps matters: the IDs must come from the search before the backend core can be
    // asked for their priority values.
    List<Long> cIds = selectReqIssueCIdsByAssignee(rolling3mDTO);
    // The service ID chooses which requirement-add table is read, so it must match the service
    // used to filter the search.
    List<PriorityValueVO> priorityValueList = getPriorityValueListFromBackendCore(rolling3mDTO.getPdServiceId(), cIds);
    return buildPriorityValueDistribution(priorityValueList);
  }

  @Override
  public ReqIssuePriorityDistributionVO selectReqIssuePriorityDistribution(Rolling3mDTO rolling3mDTO) {

    List<Long> cIds = selectReqIssueCIds(rolling3mDTO);
    List<PriorityValueVO> priorityValueList = getPriorityValueListFromBackendCore(rolling3mDTO.getPdServiceId(), cIds);
    return buildPriorityValueDistribution(priorityValueList);
  }

  private List<PriorityValueVO> getPriorityValueListFromBackendCore(Long pdServiceId, List<Long> cIds) {

    // Uses the same naming as PdServiceAndVersionServiceImpl; for example, service 7 reads
    // "T_ARMS_REQADD_7".
    String reqAddTableName = "T_ARMS_REQADD_" + pdServiceId;
    return backendCoreReportPerformanceService.selectPriorityValueByTable(reqAddTableName, cIds);
  }

  /**
   * All five levels are preset to 0, so a difficulty with no bucket still appears as zero in the
   * result.
   */
  private ReqIssueDifficultyDistributionVO buildDifficultyDistribution(List<DocumentBucket> difficultyGroup) {
    ReqIssueDifficultyDistributionVO.ReqIssueDifficultyDistributionVOBuilder builder =
        ReqIssueDifficultyDistributionVO.builder()
            .veryHard(0L)
            .hard(0L)
            .normal(0L)
            .easy(0L)
            .veryEasy(0L);

    for (DocumentBucket group : difficultyGroup) {
      String label = group.valueByName("difficultyGroup");
      // The count is unboxed into a primitive long.
      long count = group.countByName("difficultyGroup");

      switch (label) {
        case "매우 어려움" -> builder.veryHard(count);
        case "어려움" -> builder.hard(count);
        case "보통" -> builder.normal(count);
        case "쉬움" -> builder.easy(count);
        case "매우 쉬움" -> builder.veryEasy(count);
        // Labels outside the five known names are dropped without logging and do not change any
        // level.
        default -> {
        }
      }
    }

    return builder.build();
  }

  /**
   * Sorts values into bands of width 1.4, with each upper bound exclusive.
   */
  private ReqIssuePriorityDistributionVO buildPriorityValueDistribution(List<PriorityValueVO> priorityValueList)  {
    long highest = 0;
    long high = 0;
    long medium = 0;
    long low = 0;
    long lowest = 0;

    for (PriorityValueVO row : priorityValueList) {
      Number priorityValueObj = row.getPriorityValue();

      // Rows with no priority value are skipped, so they add to no band.
      if (priorityValueObj == null) {
        continue;
      }

      double priorityValue = priorityValueObj.doubleValue();

      // Example: 1.95 falls in low, 3.35 in medium, 4.0 in medium, 6.15 in highest, and 0 or a
      // negative value in lowest.
      if (priorityValue < 1.95) {
        lowest++;
      } else if (priorityValue < 3.35) {
        low++;
      } else if (priorityValue < 4.75) {
        medium++;
      } else if (priorityValue < 6.15) {
        high++;
      } else {
        highest++;
      }
    }

    return ReqIssuePriorityDistributionVO.builder()
        .highest(highest)
        .high(high)
        .medium(medium)
        .low(low)
        .lowest(lowest)
        .build();
  }

  /**
   * Returns one cReqLink per hit, in hit order; duplicates are kept because no distinct step is
   * applied.
   */
  private List<Long> selectReqIssueCIdsByAssignee(Rolling3mDTO request) {
    SimpleQuery<SearchDocDTO> query = SimpleQuery.termQueryFilter("pdServiceId", request.getPdServiceId())
        .andTermsQueryFilter("pdServiceVersions", request.getPdServiceVersions())
        .andTermQueryFilter("assignee.assignee_accountId.keyword", request.getAssigneeId())
        .andTermQueryFilter("isReq", Boolean.TRUE)
        .andRangeQueryFilter(RangeQueryFilter.of("created").betweenDate("now-3M/d", "now"));

    return esCommonRepositoryWrapper.findRecentHits(query).toDocs().stream()
        .map(AlmIssueEntity::getCReqLink)
        .toList();
  }

  /**
   * Uses the same filters as the assignee variant, minus the assignee term, so it covers every
   * assignee in the service.
   */
  private List<Long> selectReqIssueCIds(Rolling3mDTO request) {
    SimpleQuery<SearchDocDTO> query = SimpleQuery.termQueryFilter("pdServiceId", request.getPdServiceId())
        .andTermsQueryFilter("pdServiceVersions", request.getPdServiceVersions())
        .andTermQueryFilter("isReq", Boolean.TRUE)
        .andRangeQueryFilter(RangeQueryFilter.of("created").betweenDate("now-3M/d", "now"));

    return esCommonRepositoryWrapper.findRecentHits(query).toDocs().stream()
        .map(AlmIssueEntity::getCReqLink)
        .toList();
  }
}
