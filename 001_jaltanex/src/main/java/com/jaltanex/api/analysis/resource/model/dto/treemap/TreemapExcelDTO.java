/*
 * A Lombok data holder with strings, one flag and two counts, built through the generated builder
 * or constructors and changed through setters; its Boolean and Long fields are boxed, so any may
 * be null.
 */
package com.jaltanex.api.analysis.resource.model.dto.treemap;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class TreemapExcelDTO {
    private String assigneeId;
    private String assigneeName;
    private String reqKey;
    private String reqSummary;
    private String versionNameList;
    private Boolean isReqAssignee;
    private Long notReqIssueTotal;
    private Long contributionNotReqIssueCount;
    private String notReqIssueStatusList;
    private String contribution;
}
