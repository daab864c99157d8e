/*
 * Counts issues created in the last three months by ARMS state category, using Elasticsearch
 * aggregations over AlmIssueEntity documents. Both public methods build the same aggregation on
 * armsStateCategory, aliased as stateName, and filter by service ID and version list; the assignee
 * variant adds a term filter on the assignee account ID. Both send the query through the shared
 * repository wrapper and pass the buckets to toStateCountVO. That method turns the named buckets
 * into the open, in-progress and resolved counts, and adds the total hit count.
 */
package com.jaltanex.api.report.rolling3m.service;

import com.jaltanex.api.issue.almapi.model.entity.AlmIssueEntity;
import com.jaltanex.api.report.rolling3m.assignee.model.dto.Rolling3mDTO;
import com.jaltanex.api.report.rolling3m.model.vo.IssueArmsStateCountVO;
import com.jaltanex.egovframework.javaservice.esframework.esquery.SimpleQuery;
import com.jaltanex.egovframework.javaservice.esframework.esquery.filter.RangeQueryFilter;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.MainGroupDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.AggregationRequestDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.DocumentAggregations;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.DocumentBucket;
import com.jaltanex.egovframework.javaservice.esframework.repository.common.EsCommonRepositoryWrapper;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Slf4j
public class IssueStateServiceImpl implements IssueStateService {

  /**
   * Shared, immutable repository wrapper injected through the Lombok-generated constructor; both
   * query methods go through it.
   */
  private final EsCommonRepositoryWrapper<AlmIssueEntity> esCommonRepositoryWrapper;

  /**
   * The date range "now-3M/d" to "now" is Elasticsearch date math: three months back, rounded to
   * the day, up to the current time.
   */
  @Override
  public IssueArmsStateCountVO selectStateCountVOByAssignee(Rolling3mDTO rolling3mDTO, Boolean isReq) {
    SimpleQuery<MainGroupDTO> query = SimpleQuery.aggregation(
        AggregationRequestDTO.builder().mainField("armsStateCategory").mainFieldAlias("stateName").build())
        .andTermQueryFilter("pdServiceId", rolling3mDTO.getPdServiceId())
        .andTermsQueryFilter("pdServiceVersions", rolling3mDTO.getPdServiceVersions())
        .andTermQueryFilter("assignee.assignee_accountId.keyword", rolling3mDTO.getAssigneeId())
        .andRangeQueryFilter(RangeQueryFilter.of("created").betweenDate("now-3M/d", "now"));

    // 요구사항 필터 추가 시
    if (isReq != null) {
      // A null isReq adds no filter, so requirement and non-requirement issues are both counted;
      // TRUE or FALSE keeps only one kind.
      query.andTermQueryFilter("isReq", isReq);
    }
    // Runs the built query through aggregateRecent, which supplies the buckets and total hit count
    // that toStateCountVO reads.
    DocumentAggregations aggregations = esCommonRepositoryWrapper.aggregateRecent(query);
    return toStateCountVO(aggregations);
  }

  @Override
  public IssueArmsStateCountVO selectStateCountVO(Rolling3mDTO rolling3mDTO, Boolean isReq) {
    SimpleQuery<MainGroupDTO> query = SimpleQuery.aggregation(
        AggregationRequestDTO.builder().mainField("armsStateCategory").mainFieldAlias("stateName").build())
        .andTermQueryFilter("pdServiceId", rolling3mDTO.getPdServiceId())
        .andTermsQueryFilter("pdServiceVersions", rolling3mDTO.getPdServiceVersions())
        .andRangeQueryFilter(RangeQueryFilter.of("created").betweenDate("now-3M/d", "now"));

    // 요구사항 필터 추가 시
    if (isReq != null) {
      query.andTermQueryFilter("isReq", isReq);
    }
    DocumentAggregations aggregations = esCommonRepositoryWrapper.aggregateRecent(query);
    return toStateCountVO(aggregations);
  }

  /**
   * Each counter starts at zero, so a state with no bucket is reported as 0 rather than missing.
   */
  private IssueArmsStateCountVO toStateCountVO(DocumentAggregations documentAggregations) {

    long open = 0;
    long inProgress = 0;
    long resolved = 0;

    // Each bucket in the deepest aggregation level carries one state name and its document count,
    // both read under the stateName alias.
    for (DocumentBucket bucket : documentAggregations.deepestList()) {
      String name = bucket.valueByName("stateName");
      Long count = bucket.countByName("stateName");
      // If two buckets had the same name, the later one would overwrite the count, since the code
      // assigns the value rather than adding to it.
      switch (name) {
        case "열림":
          open = count;
          break;
        case "진행중":
          inProgress = count;
          break;
        case "해결됨":
          resolved = count;
          break;
        default:
          // Unrecognized states are only logged; their documents are still included in the total
          // hit count passed below.
          log.info("알려지지 않은 state: {}", name);
          break;
      }
    }
    // The total comes from the hit count, not the sum of the three counters. For example, 10 hits
    // with 3 open, 2 in progress, 4 resolved and 1 unknown gives total 10.
    return IssueArmsStateCountVO.from(documentAggregations.getTotalHits(), open, inProgress, resolved);
  }
}
