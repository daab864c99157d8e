/*
 * A getter-only holder that links one person to a single req issue and a list of not-req issues;
 * values are set through the builder or the all-args constructor.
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
public class AssigneeIssueSummaryVO {
    String id;
    String name;
    String email;
    String reqIssueKey;
    Boolean reqResponsible;
    Integer invCount;
    IssueDataVO reqIssueData;
    List<IssueDataVO> notReqIssues;
}
