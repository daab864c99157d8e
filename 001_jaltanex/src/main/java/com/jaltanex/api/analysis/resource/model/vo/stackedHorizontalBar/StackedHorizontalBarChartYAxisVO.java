/*
 * Y-axis descriptor holding a type string and a list of string values, built and read through
 * Lombok.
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
public class StackedHorizontalBarChartYAxisVO {
    String type;
    List<String> data;
}
