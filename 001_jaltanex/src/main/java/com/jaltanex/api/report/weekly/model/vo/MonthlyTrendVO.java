/*
 * Holds one month's trend point: the month label, resolved and total issue counts, and the
 * resolved count split into requirement and non-requirement issues.
 */
package com.jaltanex.api.report.weekly.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class MonthlyTrendVO {
    private String month;
    private Integer resolvedTotal;
    private Integer issueTotal;
    private Integer reqResolvedCount;
    private Integer notReqResolvedCount;
}
