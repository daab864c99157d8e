/*
 * Carries the requirement context of an ALM issue, which is copied from an AlmIssueEntity by
 * either constructor, and builds the serverId_projectKey_issueKey ids that AlmIssueVO also
 * produces. The two constructors differ only in where the issue key comes from. The nested
 * requirement property is converted into the CReqProperty type, which stays null when the entity
 * has none. Equality uses the same three values that make up recentId.
 */
package com.jaltanex.api.issue.almapi.model.vo;

import com.jaltanex.api.util.communicate.external.response.jira.CReqProperty;
import com.jaltanex.api.issue.almapi.model.entity.AlmIssueEntity;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Getter
@Builder
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(of = {"jiraServerId", "issueKey", "projectKeyOrId"})
@Slf4j
public class AlmIssueWithRequirementVO {
    private String jiraServerId;
    private String cTitle;
    private Long cReqStatusId;
    private String issueKey;
    private String projectKeyOrId;
    private Long serviceId;
    private List<Long> versions;
    private Long cReqLink;
    private CReqProperty cReqProperty;

    // Example: jiraServerId "7", projectKeyOrId "ABC", issueKey "ABC-12" gives "7_ABC_ABC-12"; any
    // null part appears as "null".
    public String recentId() {
        return this.jiraServerId + "_" + this.projectKeyOrId + "_" +this.issueKey;
    }

    // Keeps this server and project but swaps in another issue key, for issues in the same
    // project.
    public String recentId(String issueKey) {
        return this.jiraServerId + "_" + this.projectKeyOrId + "_" + issueKey;
    }

    // Only the server id comes from this object, for keys that belong to another project.
    public String recentId(String projectKey, String issueKey) {
        return this.jiraServerId + "_" + projectKey + "_" + issueKey;
    }

    // The entity's project must be non-null; cTitle is never set by either constructor and stays
    // null.
    public AlmIssueWithRequirementVO(AlmIssueEntity almIssueEntity) {
        this.jiraServerId = almIssueEntity.getJira_server_id();
        this.cReqStatusId = almIssueEntity.getCReqStatusId();
        this.issueKey = almIssueEntity.getKey();
        this.projectKeyOrId = almIssueEntity.getProject().getKey();
        this.serviceId = almIssueEntity.getPdServiceId();
        this.versions = almIssueEntity.getPdServiceVersions();
        this.cReqLink = almIssueEntity.getCReqLink();
        this.cReqProperty = getCReqProperty(almIssueEntity);
    }

    // Identical to the other constructor except that the given key replaces the entity's key,
    // which also changes equality and recentId.
    public AlmIssueWithRequirementVO(AlmIssueEntity almIssueEntity, String selfGenIssueKey) {
        this.jiraServerId = almIssueEntity.getJira_server_id();
        this.cReqStatusId = almIssueEntity.getCReqStatusId();
        this.issueKey = selfGenIssueKey;
        this.projectKeyOrId = almIssueEntity.getProject().getKey();
        this.serviceId = almIssueEntity.getPdServiceId();
        this.versions = almIssueEntity.getPdServiceVersions();
        this.cReqLink = almIssueEntity.getCReqLink();
        this.cReqProperty = getCReqProperty(almIssueEntity);
    }

    // Copies the six priority, difficulty and state link and name values one by one.
    private CReqProperty getCReqProperty(AlmIssueEntity almIssueEntity) {
        AlmIssueEntity.CReqProperty almIssueEntityCReqProperty = almIssueEntity.getCReqProperty();
        if (almIssueEntityCReqProperty == null) {
            return null;
        }
        CReqProperty cReqProperty = new CReqProperty();
        cReqProperty.setCReqPriorityLink(almIssueEntityCReqProperty.getCReqPriorityLink());
        cReqProperty.setCReqPriorityName(almIssueEntityCReqProperty.getCReqPriorityName());
        cReqProperty.setCReqDifficultyLink(almIssueEntityCReqProperty.getCReqDifficultyLink());
        cReqProperty.setCReqDifficultyName(almIssueEntityCReqProperty.getCReqDifficultyName());
        cReqProperty.setCReqStateLink(almIssueEntityCReqProperty.getCReqStateLink());
        cReqProperty.setCReqStateName(almIssueEntityCReqProperty.getCReqStateName());
        return cReqProperty;
    }
}
