/*
 * Bundles a total issue count with a list of pie slices, built or constructed with both values.
 */
package com.jaltanex.api.analysis.resource.model.vo.pie;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
@AllArgsConstructor
public class TotalIssueAndPieChartVO {
    Long totalIssueCount;
    List<PieChartVO> assigneeAndIssueCounts;
}
