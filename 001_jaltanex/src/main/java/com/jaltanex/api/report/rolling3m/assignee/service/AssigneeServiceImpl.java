/*
 * Runs the assignee queries against the issue index through EsCommonRepositoryWrapper and turns
 * the results into value objects. The list query aggregates issues by Jira server id, with account
 * id and display name as sub-groups. It is limited to the requested product and versions, to
 * issues that have an assignee, and to issues created in the last three months. Each deepest
 * bucket becomes an AssigneeInfo. The display-name query fetches hits for one account id and reads
 * the assignee from the first document, falling back to a placeholder when nothing matches.
 */
package com.jaltanex.api.report.rolling3m.assignee.service;

import com.jaltanex.api.issue.almapi.model.entity.AlmIssueEntity;
import com.jaltanex.api.report.rolling3m.assignee.model.dto.Rolling3mDTO;
import com.jaltanex.api.report.rolling3m.assignee.model.vo.AssigneeInfo;
import com.jaltanex.api.report.rolling3m.assignee.model.vo.AssigneeVO;
import com.jaltanex.egovframework.javaservice.esframework.esquery.SimpleQuery;
import com.jaltanex.egovframework.javaservice.esframework.esquery.filter.RangeQueryFilter;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SubGroupFieldDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.AggregationRequestDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.DocumentAggregations;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.DocumentBucket;
import com.jaltanex.egovframework.javaservice.esframework.repository.common.EsCommonRepositoryWrapper;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

@Slf4j
@Service
@RequiredArgsConstructor
public class AssigneeServiceImpl implements AssigneeService {
    /**
     * The single repository wrapper, typed to AlmIssueEntity. The list query goes through
     * aggregateRecent and the name lookup through findRecentHits.
     */
    private final EsCommonRepositoryWrapper<AlmIssueEntity> esCommonRepositoryWrapper;

    @Override
    public List<AssigneeInfo> selectRolling3mAssigneeList(Rolling3mDTO rolling3mDTO) {
        // The aliases given here (jiraServerId, accountId, displayName) are the exact names
        // mapToVOList later passes to valueByName, so renaming one side alone yields null fields.
        DocumentAggregations assigneeAggregation = esCommonRepositoryWrapper.aggregateRecent(SimpleQuery
                .aggregation(AggregationRequestDTO.builder()
                        .mainField("jira_server_id")
                        .mainFieldAlias("jiraServerId")
                        .addGroup(SubGroupFieldDTO.builder()
                                        .subField("assignee.assignee_accountId.keyword")
                                        .subFieldAlias("accountId")
                                        .build(),
                                SubGroupFieldDTO.builder()
                                        .subField("assignee.assignee_displayName.keyword")
                                        .subFieldAlias("displayName")
                                        .build())
                        .build())
                .andTermQueryFilter("pdServiceId", rolling3mDTO.getPdServiceId())
                .andTermsQueryFilter("pdServiceVersions", rolling3mDTO.getPdServiceVersions())
                .andExistsQueryFilter("assignee")
                // Only issues created within the last three months
                .andRangeQueryFilter(RangeQueryFilter.of("created").betweenDate("now-3M/d", "now"))
        );

        return mapToVOList(assigneeAggregation);
    }

    private List<AssigneeInfo> mapToVOList(DocumentAggregations assigneeAggregation) {
        // Rows are built from the deepest bucket level only, where the sub-group values are read.
        List<DocumentBucket> docs = assigneeAggregation.deepestList();
        // A null or empty bucket list returns an immutable empty list, so the controller answers
        // 200 with an empty JSON array.
        if (ObjectUtils.isEmpty(docs)) {
            return Collections.emptyList();
        }

        // Null buckets are dropped. distinct() then uses AssigneeInfo equality, so two buckets
        // with the same account and server but different display names merge into one entry
        // keeping the first name met. toList() returns an unmodifiable list.
        return docs.stream()
                .filter(Objects::nonNull)
                .map(almIssue -> AssigneeInfo.builder()
                        .jiraServerId(almIssue.valueByName("jiraServerId"))
                        .accountId(almIssue.valueByName("accountId"))
                        .displayName(almIssue.valueByName("displayName"))
                        .build())
                .distinct()
                .toList();
    }

    @Override
    public AssigneeVO selectAssigneeDisplayName(Rolling3mDTO rolling3mDTO) {
        // Matches issues by product id, any of the given versions and the exact account id. Unlike
        // the list query, it has no assignee-exists or created-date filter.
        List<AlmIssueEntity> docs = esCommonRepositoryWrapper.findRecentHits(SimpleQuery
                .termQueryFilter("pdServiceId", rolling3mDTO.getPdServiceId())
                .andTermsQueryFilter("pdServiceVersions", rolling3mDTO.getPdServiceVersions())
                .andTermQueryFilter("assignee.assignee_accountId.keyword", rolling3mDTO.getAssigneeId())
        ).toDocs();

        return mapToAssigneeVO(docs);
    }

    private AssigneeVO mapToAssigneeVO(List<AlmIssueEntity> docs) {
        // With no hits, a fixed placeholder account id and display name are returned instead of
        // null, so both branches give the caller an object.
        if (ObjectUtils.isEmpty(docs)) {
            return AssigneeVO.builder().accountId("notFound").displayName("알 수 없음").build();
        }
        // Only the first hit is read. Every hit matched the same account id, though display names
        // on other hits are ignored.
        AlmIssueEntity.Assignee assignee = docs.get(0).getAssignee();

        return AssigneeVO.builder()
                .accountId(assignee.getAccountId())
                .displayName(assignee.getDisplayName())
                .build();
    }
}
