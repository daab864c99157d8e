/*
 * Row describing one issue for list views: its identity, assignee, status and date strings, the
 * service and version ids, and the keys that link it to a parent requirement and an upper issue.
 * With no setters, values are set only through the builder or the all-args constructor.
 */
package com.jaltanex.api.requirement.reqstatus.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class IssueListVO {
    private String isReqName;
    private String key;
    private String pdServiceVersionNames;
    private String issueTitle;
    private String almProjectName;
    private String assigneeName;
    private String assigneeEmail;
    private String accountId;
    private String issueStatus;
    private String issueType;
    private String issuePriority;
    private String createDate;
    private String updatedDate;
    private String resolutionDate;
    private String deletedDate;
    private String overallUpdatedDate;
    private Long pdServiceId;
    private Long[] pdServiceVersions;
    private Boolean isReq;
    private String etc;
    private String docId;
    private String issueId;
    private String parentReqKey;
    private String upperKey;
    private Long cReqLink;
}
