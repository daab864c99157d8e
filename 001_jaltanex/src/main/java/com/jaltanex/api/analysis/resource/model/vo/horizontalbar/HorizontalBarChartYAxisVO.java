/*
 * Y-axis of a horizontal bar chart: an axis type plus its labels as strings.
 */
package com.jaltanex.api.analysis.resource.model.vo.horizontalbar;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
@AllArgsConstructor
public class HorizontalBarChartYAxisVO {
    String type;
    List<String> data;
}
