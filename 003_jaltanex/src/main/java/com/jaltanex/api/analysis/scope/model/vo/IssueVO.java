/*
 * Describes one issue: its keys, type, server, linked issue keys and version ids. There are no
 * setters, so fields are set only through the eleven-argument constructor or the Lombok builder,
 * which passes them in declaration order.
 */
package com.jaltanex.api.analysis.scope.model.vo;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Builder;
import lombok.Getter;

import java.util.List;

@Getter
@Builder
public class IssueVO {

    private String recentId;

    private String issueKey;

    private String parentReqKey;

    private String upperKey;

    /**
     * A boxed Boolean, so it may be null as well as true or false.
     */
    private Boolean isReq;

    private String issueType;

    private String serverId;

    /**
     * Jackson serializes this field under the fixed name creqLink.
     */
    @JsonProperty("creqLink")
    private Long cReqLink;

    private String projectKey;

    private List<Long> versions;

    /**
     * Stored as the reference given, with no copy and no null check.
     */
    private List<String> linkedIssueKeys;

    public IssueVO(){

    }

    public IssueVO(String recentId, String issueKey, String parentReqKey, String upperKey, Boolean isReq, String issueType, String serverId, Long cReqLink, String projectKey, List<Long> versions, List<String> linkedIssueKeys) {
        this.recentId = recentId;
        this.issueKey = issueKey;
        this.parentReqKey = parentReqKey;
        this.upperKey = upperKey;
        this.isReq = isReq;
        this.issueType = issueType;
        this.serverId = serverId;
        this.cReqLink = cReqLink;
        this.projectKey = projectKey;
        this.versions = versions;
        this.linkedIssueKeys = linkedIssueKeys;
    }
}
