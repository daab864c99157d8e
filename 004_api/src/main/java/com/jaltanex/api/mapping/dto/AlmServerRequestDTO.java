/*
 * Request body for POST /mapping/alm/issuestatus. It carries the server id, an optional project
 * and issue type that scope every key, and the statuses to store. The default constructor and
 * public setters allow property-based binding.
 */
package com.jaltanex.api.mapping.dto;

import java.util.List;

public class AlmServerRequestDTO {
    /**
     * Required: when it is null, key and pattern building throw IllegalArgumentException.
     */
    private String serverId;
    /**
     * A null project or issue type leaves an empty slot in the key, so server s1, no project, type
     * t1 and status 10 give s1--t1-10.
     */
    private String projectKeyOrId;
    private String issueTypeId;
    private List<AlmIssueStatusDTO> issueStatusDTOs;

    public String getServerId() {
        return serverId;
    }

    public String getProjectKeyOrId() {
        return projectKeyOrId;
    }

    public String getIssueTypeId() {
        return issueTypeId;
    }

    public List<AlmIssueStatusDTO> getIssueStatusDTOs() {
        return issueStatusDTOs;
    }

    public void setServerId(final String serverId) {
        this.serverId = serverId;
    }

    public void setProjectKeyOrId(final String projectKeyOrId) {
        this.projectKeyOrId = projectKeyOrId;
    }

    public void setIssueTypeId(final String issueTypeId) {
        this.issueTypeId = issueTypeId;
    }

    public void setIssueStatusDTOs(final List<AlmIssueStatusDTO> issueStatusDTOs) {
        this.issueStatusDTOs = issueStatusDTOs;
    }
}
