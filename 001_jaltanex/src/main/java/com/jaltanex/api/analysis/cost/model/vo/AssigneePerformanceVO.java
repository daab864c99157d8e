/*
 * Holds an assignee id with performance and salary figures; outside its package it is created
 * through the Lombok builder, since the all-args constructor is package-private.
 */
package com.jaltanex.api.analysis.cost.model.vo;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class AssigneePerformanceVO {
    String assigneeId;
    Long performance;
    Long salary;
}
