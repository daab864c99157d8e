/*
 * Wraps one Redmine issue from an on-premise server together with a user, its server info and the
 * requirement record it maps to, and builds the underscore-joined identifier strings for this
 * issue and for the issues related to it. Unlike the Jira wrapper, these identifiers use the
 * numeric project id and issue id. Transforming methods return new copies made with the builder,
 * and equality and hash code use only the issue, so the collection class can merge wrappers of the
 * same issue.
 */
package com.jaltanex.api.issue.almapi.model.vo;

import com.jaltanex.api.serverinfo.model.vo.ServerInfoVO;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.taskadapter.redmineapi.bean.Issue;
import com.taskadapter.redmineapi.bean.IssueRelation;
import com.taskadapter.redmineapi.bean.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Getter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(of = "issue")
@Builder
@Slf4j
@JsonInclude(JsonInclude.Include.NON_NULL)
public class OnPremissRedmineIssueVO {

    private Issue issue;
    private User user;
    private ServerInfoVO serverInfoVO;
    private AlmIssueWithRequirementVO almIssueWithRequirementVO;
    private boolean excludeFromSave;
    private List<Long> linkedIssuePdServiceIds;
    private List<Long> linkedIssuePdServiceVersions;

    /**
     * Copies issue, user, server info and requirement record and sets the exclude flag; the linked
     * lists are left null.
     */
    public OnPremissRedmineIssueVO markAsExcludedFromSave() {
        return OnPremissRedmineIssueVO.builder()
                .issue(issue)
                .user(user)
                .serverInfoVO(serverInfoVO)
                .almIssueWithRequirementVO(almIssueWithRequirementVO)
                .excludeFromSave(true).build();
    }

    /**
     * Chooses the record whose issue key equals this wrapper's own, falling back to the current
     * record, and flattens every record's service id and versions; records for services 2 and 5
     * with versions [8] and [9] give ids [2, 5] and versions [8, 9].
     */
    public OnPremissRedmineIssueVO appliedLinkedIssuePdServiceElement(List<AlmIssueWithRequirementVO> almIssueWithRequirementVOS) {
        return OnPremissRedmineIssueVO.builder()
                .issue(issue)
                .user(user)
                .serverInfoVO(serverInfoVO)
                .almIssueWithRequirementVO(almIssueWithRequirementVOS.stream()
                                .filter(almIssue -> almIssue.getIssueKey().equals(almIssueWithRequirementVO.getIssueKey()))
                                .findFirst()
                        .orElseGet(() -> almIssueWithRequirementVO))
                .linkedIssuePdServiceIds(almIssueWithRequirementVOS.stream()
                        .map(AlmIssueWithRequirementVO::getServiceId)
                        .toList())
                .linkedIssuePdServiceVersions(almIssueWithRequirementVOS.stream()
                        .flatMap(almIssue -> almIssue.getVersions().stream())
                        .toList())
                .excludeFromSave(excludeFromSave)
                .build();
    }

    public String recentId() {
        // Project id 3 and issue id 42 under connect id "c1" give "c1_3_42".
        return serverInfoVO.getConnectId() + "_" + issue.getProjectId() + "_" + issue.getId();
    }

    public String recentId(String id) {
        return serverInfoVO.getConnectId() + "_" + issue.getProjectId() + "_" + id;
    }

    public Set<String> relationRecentIds() {

        // The relations collection must not be null, since the ArrayList constructor reads it.
        List<IssueRelation> issueRelations = new ArrayList<>(issue.getRelations());

        Integer issueId = issue.getId();

        // A relation stores both ends as issueId and issueToId, and the end that is not this issue
        // is the related one. For issue 5, a relation 5 to 9 gives the id built from "9", and a
        // relation 3 to 5 the one from "3".
        return issueRelations.stream()
                .map(relation -> {
                    if (issueId.equals(relation.getIssueId())) {
                        return almIssueWithRequirementVO.recentId(String.valueOf(relation.getIssueToId()));
                    } else {
                        return almIssueWithRequirementVO.recentId(String.valueOf(relation.getIssueId()));
                    }
                })
                .collect(Collectors.toSet());
    }
}
