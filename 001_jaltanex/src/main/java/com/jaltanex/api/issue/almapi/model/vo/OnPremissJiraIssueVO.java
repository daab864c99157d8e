/*
 * Wraps one Jira issue from an on-premise server together with its server info and the requirement
 * record it maps to, and builds the underscore-joined identifier strings that refer to this issue
 * and to the issues it links to. Fields are set only through the builder or constructors, and each
 * transforming method returns a new copy rather than changing this one. Equality and hash code use
 * only the issue, so the collection class can group several wrappers of the same issue into one.
 */
package com.jaltanex.api.issue.almapi.model.vo;

import com.jaltanex.api.serverinfo.model.vo.ServerInfoVO;
import com.jaltanex.api.util.StreamUtil;
import com.atlassian.jira.rest.client.api.domain.Issue;
import com.atlassian.jira.rest.client.api.domain.IssueLink;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Arrays;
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
public class OnPremissJiraIssueVO {
    private Issue issue;
    private ServerInfoVO serverInfoVO;
    private AlmIssueWithRequirementVO almIssueWithRequirementVO;
    private boolean excludeFromSave;
    private List<Long> linkedIssuePdServiceIds;
    private List<Long> linkedIssuePdServiceVersions;

    /**
     * Copies issue, server info and requirement record and sets the exclude flag; the two linked
     * lists are not copied, so they are null in the result.
     */
    public OnPremissJiraIssueVO markAsExcludedFromSave() {
        return OnPremissJiraIssueVO.builder()
                .issue(issue)
                .serverInfoVO(serverInfoVO)
                .almIssueWithRequirementVO(almIssueWithRequirementVO)
                .excludeFromSave(true).build();
    }

    /**
     * Keeps the record whose issue key matches this wrapper's own, or the current record if none
     * matches, and gathers every record's service id and all their versions into flat lists. For
     * example, records for services 4 and 7 with versions [1] and [2, 3] give ids [4, 7] and
     * versions [1, 2, 3].
     */
    public OnPremissJiraIssueVO appliedLinkedIssuePdServiceElement(List<AlmIssueWithRequirementVO> almIssueWithRequirementVOS) {
        return OnPremissJiraIssueVO.builder()
                .issue(issue)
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

    /**
     * Server info and the issue's project must be set; for example, connect id "c1", project "PRJ"
     * and key "PRJ-12" give "c1_PRJ_PRJ-12".
     */
    public String recentId() {
        return serverInfoVO.getConnectId() + "_" + issue.getProject().getKey() + "_" + issue.getKey();
    }

    public String recentId(String key) {
        return serverInfoVO.getConnectId() + "_" + issue.getProject().getKey() + "_" + key;
    }

    public Set<String> relationRecentIds() {

        List<IssueLink> issueRelations = StreamUtil.toStream(issue.getIssueLinks()).toList();

        return issueRelations.stream()
                .map(link -> {
                    // Takes the project key as the text before the first hyphen of the target key,
                    // so "ABC-7" gives "ABC"; the record's project key or id is used only when the
                    // split yields no segments.
                    String projectKey = Arrays.stream(link.getTargetIssueKey().split("-"))
                            .findFirst()
                            .orElseGet(() -> almIssueWithRequirementVO.getProjectKeyOrId());

                    // Results go into a set, so several links to the same target give one id.
                    return almIssueWithRequirementVO.recentId(projectKey, link.getTargetIssueKey());
                })
                .collect(Collectors.toSet());
    }
}
