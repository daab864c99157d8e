/*
 * Merges issue wrappers that are equal, which for OnPremissJiraIssueVO means the same issue, into
 * one wrapper per issue. Each merged wrapper carries the DTOs of its whole group. Output order
 * follows the map built by groupingBy, not the input order.
 */
package com.jaltanex.api.issue.almapi.model.vo;

import com.jaltanex.api.issue.almapi.model.dto.AlmIssueWithRequirementDTO;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@Getter
public class OnPremissJiraIssueVOCollection {

    private final List<OnPremissJiraIssueVO> onPremissJiraIssueVOS;

    public OnPremissJiraIssueVOCollection(List<OnPremissJiraIssueVO> onPremissJiraIssueVOS) {
        this.onPremissJiraIssueVOS = onPremissJiraIssueVOS;
    }

    public List<OnPremissJiraIssueVO> appliedLinkedIssuePdServiceVO() {
        // Each wrapper is its own key. Equal wrappers share the first one met as key, and the list
        // holds each wrapper's DTO in encounter order. Example: two wrappers for ABC-1 whose DTOs
        // have services 3 and 5 become one key mapped to both DTOs.
        final Map<OnPremissJiraIssueVO, List<AlmIssueWithRequirementDTO>> onPremissJiraIssueVOListMap = onPremissJiraIssueVOS.stream()
                .collect(Collectors.groupingBy(vo -> vo, Collectors.mapping(OnPremissJiraIssueVO::getAlmIssueWithRequirementDTO, Collectors.toList())));
        // The key of each group builds the merged copy, so in the example linkedIssuePdServiceIds
        // is [3, 5].
        return onPremissJiraIssueVOListMap.entrySet().stream().map(a -> a.getKey().appliedLinkedIssuePdServiceElement(a.getValue())).toList();
    }
}
