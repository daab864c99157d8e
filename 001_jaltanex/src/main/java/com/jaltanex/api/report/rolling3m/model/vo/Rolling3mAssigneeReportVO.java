package com.jaltanex.api.report.rolling3m.model.vo;

import java.util.Map;

import lombok.Builder;
import lombok.Getter;

/**
 * One assignee's last three months in a product: issue counts by state, the requirements' priority and
 * difficulty distributions, the team's per-person averages with the assignee's load against them, and the
 * status of scope, time and resource.
 */
@Builder
@Getter
public class Rolling3mAssigneeReportVO {
    private String assigneeId;
    private String assigneeName;

    private Long total;
    private Long completed;
    private Long inProgress;
    private Long open;
    private Double completionRate;

    private Long reqTotal;
    private Long reqCompleted;
    private Long reqInProgress;
    private Long reqOpen;

    private Long issueTotal;
    private Long issueCompleted;
    private Long issueInProgress;
    private Long issueOpen;

    private Map<String, Long> priorityDistribution;
    private Map<String, Long> difficultyDistribution;

    private Double teamAverage;
    private Double loadRatio;
    private Double reqTeamAverage;
    private Double reqLoadRatio;
    private Double issueTeamAverage;
    private Double issueLoadRatio;

    private String scopeStatus;
    private String timeStatus;
    private String resourceStatus;
    private String overallStatus;
}
