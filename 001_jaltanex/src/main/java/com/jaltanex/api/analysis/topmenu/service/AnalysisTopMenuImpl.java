/*
 * Runs the same isReq aggregation twice over recent issue documents of one product service and its
 * asked versions, once over all issues and once over only those without an assignee field. It then
 * folds the two bucket maps into one count VO.
 */
package com.jaltanex.api.analysis.topmenu.service;

import com.jaltanex.api.analysis.topmenu.model.dto.TopMenuDTO;
import com.jaltanex.api.analysis.topmenu.model.vo.ReqAndIssueTotalCountVO;
import com.jaltanex.api.issue.almapi.model.entity.AlmIssueEntity;
import com.jaltanex.api.util.model.dto.PdServiceAndIsReqDTO;
import com.jaltanex.egovframework.javaservice.esframework.esquery.SimpleQuery;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.MainGroupDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.AggregationRequestDTO;
import com.jaltanex.egovframework.javaservice.esframework.repository.common.EsCommonRepositoryWrapper;

import java.util.Map;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Counts the product's recent issues (in the asked versions) as requirements (isReq true) and subtasks
 * (isReq false), each also without an assignee; the total is the two together.
 */
@Service
@RequiredArgsConstructor
public class AnalysisTopMenuImpl implements AnalysisTopMenu {

    private final EsCommonRepositoryWrapper<AlmIssueEntity> esCommonRepositoryWrapper;

    @Override
    public ReqAndIssueTotalCountVO topMenuTotalCountWithReqAndSubtask(TopMenuDTO topMenuDTO) {
        // Both queries share this filter, so each not-assigned count is a part of the matching
        // overall count.
        PdServiceAndIsReqDTO pdServiceAndIsReq = topMenuDTO.getPdServiceAndIsReq();
        Map<String, Long> all = countByIsReq(pdServiceAndIsReq, false);
        Map<String, Long> notAssigned = countByIsReq(pdServiceAndIsReq, true);
        // A missing bucket means no issue of that kind, so getOrDefault turns it into 0; e.g.
        // buckets {true=12} give req 12, subtask 0, total 12.
        long req = all.getOrDefault("true", 0L);
        long subtask = all.getOrDefault("false", 0L);
        return ReqAndIssueTotalCountVO.builder()
                .total(req + subtask)
                .req(req)
                .notAssignedReq(notAssigned.getOrDefault("true", 0L))
                .subtask(subtask)
                .notAssignedNotReq(notAssigned.getOrDefault("false", 0L))
                .build();
    }

    /** "true"/"false" (isReq) -> count; only the issues without an assignee when notAssignedOnly */
    private Map<String, Long> countByIsReq(PdServiceAndIsReqDTO pdServiceAndIsReq, boolean notAssignedOnly) {
        // The term filter pins one product service, and the terms filter keeps issues whose
        // version list holds any of the asked versions.
        SimpleQuery<MainGroupDTO> query = SimpleQuery.aggregation(
                        AggregationRequestDTO.builder().mainField("isReq").mainFieldAlias("isReq").build())
                .andTermQueryFilter("pdServiceId", pdServiceAndIsReq.getPdServiceId())
                .andTermsQueryFilter("pdServiceVersions", pdServiceAndIsReq.getPdServiceVersions());
        if (notAssignedOnly) {
            // Must-not-exist drops every issue that has an assignee, so only unassigned ones are
            // counted.
            query.andExistQueryMustNot("assignee");
        }
        // Each deepest bucket becomes one entry keyed by its isReq value as text, which is why the
        // caller looks up "true" and "false".
        return esCommonRepositoryWrapper.aggregateRecent(query).deepestList().stream()
                .collect(Collectors.toMap(bucket -> bucket.valueByName("isReq"), bucket -> bucket.countByName("isReq")));
    }
}
