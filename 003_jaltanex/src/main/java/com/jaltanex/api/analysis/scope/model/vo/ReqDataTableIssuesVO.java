/*
 * Holds one table row for a requirement: its link, the version links it belongs to, summary,
 * creation date as text, status names and subtask and linked issue counts.
 */
package com.jaltanex.api.analysis.scope.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

import java.util.List;

@Getter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ReqDataTableIssuesVO {
    private Long reqLink;
    private List<Long> pdServiceVersionLinks;
    private String summary;
    private String createDate;
    private String priorityName;
    private String difficultyName;
    private String stateName;
    /**
     * Primitive ints, so a builder call that omits them yields 0, not null.
     */
    private int subTaskCount;
    private int linkedIssueCount;
}
