package com.jaltanex.api.report.rolling3m.model.vo;

import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Getter;

/**
 * A product's last three months: its names, issue counts by state (all, requirements, other issues), the
 * requirements' priority and difficulty distributions, and the status of scope, time and resource.
 */
@Builder
@Getter
public class Rolling3mReportVO {
    private String pdServiceName;
    private List<String> pdServiceVersionNameList;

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

    private String scopeStatus;
    private String timeStatus;
    private String resourceStatus;
    private String overallStatus;
}
