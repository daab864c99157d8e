/*
 * Carries the earliest and latest dates of a version period as strings.
 */
package com.jaltanex.api.analysis.topmenu.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
@AllArgsConstructor
public class VersionPeriodVO {
    private String earliestDate;
    private String latestDate;
}
