/*
 * Value object pairing one assignee with issue counts and the issue property lists split into req
 * and notReq groups; Lombok gives getters, a builder and both constructors, but no setters.
 */
package com.jaltanex.api.analysis.resource.model.vo;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class UniqueAssigneeIssueStatusVO {
    private UniqueAssigneeVO uniqueAssigneeVO;
    private Long totalIssueCount;
    private Long reqIssueCount;
    private Long notReqIssueCount;

    private List<IssuePropertyVO> reqIssueProperties;
    private List<IssuePropertyVO> notReqIssueProperties;
}
