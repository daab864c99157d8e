/*
 * Shapes a stacked horizontal bar chart for JSON output: one y-axis with a type and string labels,
 * plus a list of series, each with a name, type and Long data values.
 */
package com.jaltanex.api.analysis.resource.model.vo;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

import java.util.List;

@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StackedHorizontalBarChartVO {
    /**
     * Pins the JSON key to yaxisVO whatever name Jackson would derive from the getter.
     */
    @JsonProperty("yaxisVO")
    StackedHorizontalBarChartYAxisVO yAxisVO;
    @JsonProperty
    List<StackedHorizontalBarSeriesVO> series;

    @Getter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class StackedHorizontalBarChartYAxisVO {
        String type;
        List<String> data;
    }

    @Getter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class StackedHorizontalBarSeriesVO {
        String name;
        String type;
        List<Long> data;
    }

}
