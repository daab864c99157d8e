/*
 * Pairs an issue, identified by server id, project key or id and issue key, with requirement data:
 * a title, a status id, a service id, version ids, a link and a CReqProperty. recentId joins the
 * three issue identifiers into a single string.
 */
package com.jaltanex.api.issue.almapi.model.dto;

import com.jaltanex.api.util.communicate.external.response.jira.CReqProperty;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validation rules come from the AlmIssueValid annotation, not from the setters or constructors,
 * which accept any value.
 */
@AlmIssueValid
public class AlmIssueWithRequirementDTO {

    private static final Logger log = LoggerFactory.getLogger(AlmIssueWithRequirementDTO.class);

    @Getter
    @Setter
    private String jiraServerId;

    @Getter
    @Setter
    private String cTitle;

    @Getter
    @Setter
    private Long cReqStatusId;

    @Getter
    @Setter
    private String issueKey;

    @Getter
    @Setter
    private String projectKeyOrId;

    @Getter
    @Setter
    private Long serviceId;

    @Getter
    @Setter
    private List<Long> versions;

    @Getter
    @Setter
    private Long cReqLink;

    @Getter
    @Setter
    private CReqProperty cReqProperty;

    /**
     * Joins the identifiers with underscores: server "s1", project "PRJ" and issue "PRJ-7" give
     * "s1_PRJ_PRJ-7". Null parts appear as the text "null".
     */
    public String recentId() {

        return jiraServerId + "_" + projectKeyOrId + "_" + issueKey;
    }

    public AlmIssueWithRequirementDTO(final String jiraServerId,
                                      final String cTitle,
                                      final Long cReqStatusId,
                                      final String issueKey,
                                      final String projectKeyOrId,
                                      final Long serviceId,
                                      final List<Long> versions,
                                      final Long cReqLink,
                                      final CReqProperty cReqProperty) {
        this.jiraServerId = jiraServerId;
        this.cTitle = cTitle;
        this.cReqStatusId = cReqStatusId;
        this.issueKey = issueKey;
        this.projectKeyOrId = projectKeyOrId;
        this.serviceId = serviceId;
        // Keeps the caller's list reference, so later changes to that list show up here.
        this.versions = versions;
        this.cReqLink = cReqLink;
        this.cReqProperty = cReqProperty;
    }

    /**
     * Leaves every field null, so recentId returns "null_null_null" until the setters fill the
     * fields.
     */
    public AlmIssueWithRequirementDTO() {
    }


}
