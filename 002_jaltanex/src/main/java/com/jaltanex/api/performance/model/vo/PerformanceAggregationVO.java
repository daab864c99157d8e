/*
 * Per-assignee result with total, completed, in-progress and open counts, the same four counts
 * under the req and issue prefixes, two keyed distributions, average and ratio figures, and four
 * status strings. Every field is boxed, so anything the builder omits stays null.
 */
package com.jaltanex.api.performance.model.vo;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter @NoArgsConstructor @AllArgsConstructor
@Builder
public class PerformanceAggregationVO {

    private String assigneeId;
    private String assigneeName;

    private Long total;
    private Long completed;
    private Long inProgress;
    private Long open;
    /**
     * Nothing here derives this from completed and total, so the producer must set it to keep the
     * two consistent.
     */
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

    /**
     * The status fields are free strings, and no enum limits their values.
     */
    private String scopeStatus;

    private String timeStatus;

    private String resourceStatus;

    private String overallStatus;
}
