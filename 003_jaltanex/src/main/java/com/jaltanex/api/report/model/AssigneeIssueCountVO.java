/*
 * Carries issue totals, assignee count, average, maximum and minimum together with a map of issue
 * counts per assignee key; values are supplied through the all-arguments constructor.
 */
package com.jaltanex.api.report.model;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@NoArgsConstructor
@AllArgsConstructor
public class AssigneeIssueCountVO {

    private long totalIssueCount;
    private long totalAssigneeCount;
    private double avgIssuesPerAssignee;
    private long maxIssues;
    private long minIssues;
    private Map<String, Long> assigneeCounts;

}
