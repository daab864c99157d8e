/*
 * Bundles one person's performance report through Lombok's builder: a monthly trend list,
 * stacked-bar and pie charts in req and notReq variants, and the comparison figures.
 */
package com.jaltanex.api.report.weekly.model.vo;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

/**
 * 개인 성과 VO
 */
@Getter
@Builder
public class PerformanceVO {
    List<MonthlyTrendVO> monthlyTrendList;
    PerformanceStackedHorizontalBarVO reqStackHBar;
    PerformanceStackedHorizontalBarVO notReqStackHBar;
    PerformanceStatePieVO reqPie;
    PerformanceStatePieVO notReqPie;
    PerformanceComparisonVO performanceComparison;
}
