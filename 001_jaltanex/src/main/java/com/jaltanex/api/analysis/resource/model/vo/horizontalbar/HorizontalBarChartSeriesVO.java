/*
 * One bar series: name, type and Long values, tagged with an account id and email; it has no
 * no-args constructor.
 */
package com.jaltanex.api.analysis.resource.model.vo.horizontalbar;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
@AllArgsConstructor
public class HorizontalBarChartSeriesVO {
    String name;
    String type;
    List<Long> data;
    String accountId;
    String emailAddress;
}
