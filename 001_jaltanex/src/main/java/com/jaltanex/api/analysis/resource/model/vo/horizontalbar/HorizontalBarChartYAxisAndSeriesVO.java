/*
 * Groups one named chart's y-axis with the series drawn against it; Lombok gives getters, a
 * builder and no-args and all-args constructors.
 */
package com.jaltanex.api.analysis.resource.model.vo.horizontalbar;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Builder
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class HorizontalBarChartYAxisAndSeriesVO {
    String name;
    HorizontalBarChartYAxisVO yAxisVO;
    List<HorizontalBarChartSeriesVO> series;
}
