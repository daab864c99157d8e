/*
 * Per-assignee summary of day and hour differences with their estimated costs as strings; Lombok
 * gives it getters but no setters, so the builder fixes all values.
 */
package com.jaltanex.api.analysis.cost.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
@AllArgsConstructor
public class AssigneeTimeDiffVO {
    private String accountId; // assignee 의 accountId
    private String assigneeName;
    private String emailAddress;
    private String salary;
    private String estimatedCostForDaysPeriod;
    private String estimatedCostForHoursPeriod;
    /**
     * Measured in days and hours, with no req and notReq split, unlike AssigneeTimeDiffDataVO.
     */
    private Long daysDiff;
    private Long hoursDiff;
}
