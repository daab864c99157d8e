/*
 * Holds an aggregation filter of one service id, a list of version ids and an assignee id, with
 * Lombok builders and no validation.
 */
package com.jaltanex.api.performance.model.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter @NoArgsConstructor @AllArgsConstructor
@Builder
public class PerformanceAggregationRequestDTO {

    private Long pdServiceId;
    private List<Long> pdServiceVersions;
    private String assigneeId;
}
