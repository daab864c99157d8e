/*
 * Holds a list of Redmine issue wrappers and offers two factories, the issue ids as strings, and a
 * merged list in which wrappers of the same issue become one wrapper carrying the service ids and
 * versions of all their requirement records.
 */
package com.jaltanex.api.issue.almapi.model.vo;

import com.taskadapter.redmineapi.bean.Issue;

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
public class OnPremissRedmineVOCollection {
    private final List<OnPremissRedmineIssueVO> onPremissRedmineIssueVO;

    public static OnPremissRedmineVOCollection of(List<OnPremissRedmineIssueVO> onPremissRedmineIssueVO) {
        return new OnPremissRedmineVOCollection(onPremissRedmineIssueVO);
    }

    /**
     * Each wrapper gets only its issue; user, server info and requirement record stay null.
     */
    public static OnPremissRedmineVOCollection fromIssues(List<Issue> issues) {

        return new OnPremissRedmineVOCollection(
                issues.stream()
                        .map(issue -> OnPremissRedmineIssueVO.builder()
                                .issue(issue)
                                .build())
                        .toList()
        );
    }

    public List<String> keys() {
        // Numeric ids are turned into strings, the same form recentId(String id) takes as its last
        // part.
        return onPremissRedmineIssueVO.stream().map(vo -> String.valueOf(vo.getIssue().getId())).toList();
    }

    public List<OnPremissRedmineIssueVO> appliedLinkedIssuePdServiceVO() {
        // Grouping by the wrapper merges wrappers with equal issues, since equality uses only the
        // issue; the first one becomes the group key and every member contributes its requirement
        // record.
        Map<OnPremissRedmineIssueVO, List<AlmIssueWithRequirementVO>> onPremissRedmineIssueVOListMap = onPremissRedmineIssueVO.stream()
                .collect(Collectors.groupingBy(vo -> vo, Collectors.mapping(OnPremissRedmineIssueVO::getAlmIssueWithRequirementVO, Collectors.toList())));

        // Each group is turned into one wrapper with the gathered records; the output order comes
        // from the map and may differ from the input.
        return onPremissRedmineIssueVOListMap.entrySet().stream()
                .map(entry -> entry.getKey().appliedLinkedIssuePdServiceElement(entry.getValue()))
                .toList();
    }
}
