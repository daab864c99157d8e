/*
 * Wraps one issue from the Redmine API client with its user, server info and requirement DTO, and
 * derives string ids of the form connectId_projectId_issueId. Fields have no setters, so the two
 * copy methods rebuild a new instance through the builder and carry the user along. Equality and
 * hashing use only the issue field. relationRecentIds turns each relation into the id of the issue
 * at its other end.
 */
package com.jaltanex.api.issue.almapi.model.vo;

import com.jaltanex.api.issue.almapi.model.dto.AlmIssueWithRequirementDTO;
import com.jaltanex.api.serverinfo.model.ServerInfo;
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
@Slf4j
@NoArgsConstructor
@AllArgsConstructor
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
@EqualsAndHashCode(of = "issue")
public class OnPremissRedmineIssueVO {
    private Issue issue;
    private User user;
    private ServerInfo serverInfo;
    private AlmIssueWithRequirementDTO almIssueWithRequirementDTO;
    /**
     * Defaults to false for builder-made instances; only markAsExcludedFromSave sets it to true.
     */
    private boolean excludeFromSave;
    /**
     * 연결된 모든 이슈의 연결된 PD Service ID를 담고있다.
     */
    private List<Long> linkedIssuePdServiceIds;
    /**
     * Holds the versions of every DTO passed to appliedLinkedIssuePdServiceElement, flattened into
     * one list with duplicates kept.
     */
    private List<Long> linkedIssuePdServiceVersions;

    /**
     * Returns a copy with excludeFromSave set to true. The linked id and version lists are not
     * copied, so they are null in the result.
     */
    public OnPremissRedmineIssueVO markAsExcludedFromSave() {
        return builder()
                .issue(this.issue)
                .user(this.user)
                .serverInfo(this.serverInfo)
                .almIssueWithRequirementDTO(this.almIssueWithRequirementDTO)
                .excludeFromSave(true)
                .build();
    }

    /**
     * Matches a DTO by comparing its issue key with the numeric issue id as text, or else keeps
     * the current DTO. It collects the service ids and versions of all passed DTOs.
     */
    public OnPremissRedmineIssueVO appliedLinkedIssuePdServiceElement(List<AlmIssueWithRequirementDTO> almIssueWithRequirementDTOS) {
        return builder()
                .issue(this.issue)
                .user(this.user)
                .serverInfo(this.serverInfo)
                .almIssueWithRequirementDTO(almIssueWithRequirementDTOS.stream()
                        .filter(a -> a.getIssueKey().equals(String.valueOf(this.issue.getId())))
                        .findFirst()
                        .orElseGet(() -> this.almIssueWithRequirementDTO))
                .linkedIssuePdServiceIds(almIssueWithRequirementDTOS.stream()
                        .map(AlmIssueWithRequirementDTO::getServiceId)
                        .toList())
                .linkedIssuePdServiceVersions(almIssueWithRequirementDTOS.stream()
                        .flatMap(a -> a.getVersions().stream())
                        .toList())
                .excludeFromSave(this.excludeFromSave)
                .build();
    }

    /**
     * Example: connect id C, project id 4 and issue id 57 give C_4_57.
     */
    public String recentId() {
        return this.serverInfo.getConnectId() + "_" + this.issue.getProjectId() + "_" + this.issue.getId();
    }

    /**
     * The project id still comes from this issue, even when the given id is that of a related
     * issue.
     */
    public String recentId(String id) {
        return this.serverInfo.getConnectId() + "_" + this.issue.getProjectId() + "_" + id;
    }

    public Set<String> relationRecentIds() {
        // Copies the issue's relations into a list before streaming them.
        List<IssueRelation> issueRelations = new ArrayList<>(issue.getRelations());
        Integer issueId = issue.getId();
        return issueRelations.stream()
                .map(a -> {
                    // A relation names both ends. If this issue is the source, the target id is
                    // used; otherwise the source id is used. So relation 57 to 60 gives an id
                    // ending _60 when seen from issue 57, and one ending _57 when seen from issue
                    // 60.
                    if (issueId.equals(a.getIssueId())) {
                        return recentId(String.valueOf(a.getIssueToId()));
                    }
                    // Reached when this issue is the target end. The returned Set drops repeated
                    // relations to the same issue.
                    return recentId(String.valueOf(a.getIssueId()));
                })
                .collect(Collectors.toSet());
    }
}
