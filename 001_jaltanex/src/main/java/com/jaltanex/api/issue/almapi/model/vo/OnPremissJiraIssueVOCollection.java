/*
 * Holds a list of Jira issue wrappers and offers two factories plus two derived views: the issue
 * keys, and a merged list in which wrappers of the same issue become one wrapper carrying the
 * service ids and versions of all their requirement records.
 */
package com.jaltanex.api.issue.almapi.model.vo;

import com.atlassian.jira.rest.client.api.domain.Issue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Slf4j
public class OnPremissJiraIssueVOCollection {
    private final List<OnPremissJiraIssueVO> onPremissJiraIssueVOS;

    public static OnPremissJiraIssueVOCollection of(List<OnPremissJiraIssueVO> onPremissJiraIssueVOS) {
        return new OnPremissJiraIssueVOCollection(onPremissJiraIssueVOS);
    }

    /**
     * Each wrapper gets only its issue; server info and requirement record stay null until set
     * elsewhere.
     */
    public static OnPremissJiraIssueVOCollection fromIssues(List<Issue> issues) {
        return new OnPremissJiraIssueVOCollection(
                issues.stream()
                        .map(issue -> OnPremissJiraIssueVO.builder()
                                .issue(issue)
                                .build())
                        .toList()
        );
    }

    public List<String> keys() {
        return onPremissJiraIssueVOS.stream().map(vo -> vo.getIssue().getKey()).toList();
    }

    public List<OnPremissJiraIssueVO> appliedLinkedIssuePdServiceVO() {
        // Groups by the wrapper itself, whose equality uses only the issue; each group keeps its
        // first wrapper as key and lists the requirement record of every member.
        Map<OnPremissJiraIssueVO, List<AlmIssueWithRequirementVO>> onPremissJiraIssueVOListMap = onPremissJiraIssueVOS.stream()
                .collect(Collectors.groupingBy(vo -> vo, Collectors.mapping(OnPremissJiraIssueVO::getAlmIssueWithRequirementVO, Collectors.toList())));

        // Each group becomes one wrapper through appliedLinkedIssuePdServiceElement; the result
        // follows the map's iteration order, which need not match the input order.
        return onPremissJiraIssueVOListMap.entrySet().stream()
                .map(entry -> entry.getKey().appliedLinkedIssuePdServiceElement(entry.getValue()))
                .toList();
    }
}
