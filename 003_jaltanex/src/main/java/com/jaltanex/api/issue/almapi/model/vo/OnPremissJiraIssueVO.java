/*
 * Wraps one issue from the Jira REST client with its server info and requirement DTO, and derives
 * string ids of the form connectId_projectKey_issueKey. Fields have no setters, so the two copy
 * methods rebuild a new instance through the builder. Equality and hashing use only the issue
 * field, which lets OnPremissJiraIssueVOCollection group wrappers of the same issue and merge
 * their DTOs.
 */
package com.jaltanex.api.issue.almapi.model.vo;

import com.jaltanex.api.issue.almapi.model.dto.AlmIssueWithRequirementDTO;
import com.jaltanex.api.serverinfo.model.ServerInfo;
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
@Slf4j
@NoArgsConstructor
@AllArgsConstructor
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
@EqualsAndHashCode(of = "issue")
public class OnPremissJiraIssueVO {
    private Issue issue;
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
    public OnPremissJiraIssueVO markAsExcludedFromSave() {
        return builder()
                .issue(this.issue)
                .serverInfo(this.serverInfo)
                .almIssueWithRequirementDTO(this.almIssueWithRequirementDTO)
                .excludeFromSave(true)
                .build();
    }

    /**
     * Takes the DTO whose issue key equals this issue's key, or else keeps the current DTO. It
     * lists the service id of every passed DTO, in order and with duplicates, and keeps the
     * excludeFromSave flag.
     */
    public OnPremissJiraIssueVO appliedLinkedIssuePdServiceElement(List<AlmIssueWithRequirementDTO> almIssueWithRequirementDTOS) {
        return builder()
                .issue(this.issue)
                .serverInfo(this.serverInfo)
                .almIssueWithRequirementDTO(almIssueWithRequirementDTOS.stream()
                        .filter(a -> a.getIssueKey().equals(this.issue.getKey()))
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
     * Example: connect id C, project key ABC and issue key ABC-12 give C_ABC_ABC-12.
     */
    public String recentId() {
        return this.serverInfo.getConnectId() + "_" + this.issue.getProject().getKey() + "_" + this.issue.getKey();
    }

    /**
     * Uses the same format, but puts the given key in place of this issue's key; the project key
     * still comes from this issue.
     */
    public String recentId(String key) {
        return this.serverInfo.getConnectId() + "_" + this.issue.getProject().getKey() + "_" + key;
    }


    public Set<String> relationRecentIds() {
        // StreamUtil adapts the issue's link iterable to a stream so the links can be collected
        // into a list.
        List<IssueLink> issueRelations = StreamUtil.toStream(issue.getIssueLinks()).toList();
        return issueRelations.stream()
                .map(a -> {
                    // The project key is the text before the first hyphen of the target key, so
                    // XYZ-7 gives XYZ. The DTO's project key or id is used only when the split
                    // yields no parts.
                    final String projectKey = Arrays.stream(a.getTargetIssueKey().split("-")).findFirst().orElseGet(() -> almIssueWithRequirementDTO.getProjectKeyOrId());
                    // The id comes from the DTO's recentId, not this object's, and the Set drops
                    // repeated links to the same target.
                    return this.almIssueWithRequirementDTO.recentId(projectKey, a.getTargetIssueKey());
                })
                .collect(Collectors.toSet());
    }
}
