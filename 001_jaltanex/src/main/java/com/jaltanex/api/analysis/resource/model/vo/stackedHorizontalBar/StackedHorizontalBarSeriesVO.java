/*
 * One chart series: a name, a type string and a list of Long values, with package-private fields
 * read through Lombok getters.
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
public class StackedHorizontalBarSeriesVO {
    String name;
    String type;
    List<Long> data;
}
