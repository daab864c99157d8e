/*
 * Groups assignee issue counts under one version id, giving a per-version breakdown made of
 * AssigneeIssueCountVO entries.
 */
package com.jaltanex.api.analysis.resource.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

import java.util.List;

@Getter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class AssigneePerVersionVO {
    Long versionId;
    List<AssigneeIssueCountVO> assigneeIssueCounts;
}
