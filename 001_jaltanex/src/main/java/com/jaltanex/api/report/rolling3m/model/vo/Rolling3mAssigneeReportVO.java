package com.jaltanex.api.report.rolling3m.model.vo;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.jaltanex.api.performance.model.vo.PerformanceAggregationVO;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One assignee's last three months in a product, answered as the flat PerformanceAggregationVO its reader
 * (the performance report side) takes.
 */
@Getter
@AllArgsConstructor
public class Rolling3mAssigneeReportVO {
    @JsonUnwrapped
    private final PerformanceAggregationVO aggregation;
}
