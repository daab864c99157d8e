/*
 * Request body naming a service, its version ids, a string date range and an assignee; class-level
 * Lombok accessors cover every field, including the package-private one.
 */
package com.jaltanex.api.report.weekly.model.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
public class ReportRequestDTO {
    private Long pdServiceId;
    private List<Long> pdServiceVersions;
    private String startDate;
    private String endDate;
    AssigneeDTO assignee;
}
