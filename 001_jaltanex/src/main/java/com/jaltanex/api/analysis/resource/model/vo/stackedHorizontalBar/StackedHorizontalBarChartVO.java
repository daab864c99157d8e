/*
 * Chart payload pairing a y-axis descriptor with a list of series, each holding its own name, type
 * and numeric data.
 */
package com.jaltanex.api.analysis.resource.model.vo.stackedHorizontalBar;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Builder
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class StackedHorizontalBarChartVO {
    StackedHorizontalBarChartYAxisVO yAxisVO;

    List<StackedHorizontalBarSeriesVO> series;
}
