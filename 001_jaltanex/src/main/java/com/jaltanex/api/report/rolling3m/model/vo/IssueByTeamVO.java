/*
 * Carries a total hit count and an assignee count; the no-arg constructor leaves both at zero.
 */
package com.jaltanex.api.report.rolling3m.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
public class IssueByTeamVO {
    private long totalHits;
    private int assigneeCount;
}
