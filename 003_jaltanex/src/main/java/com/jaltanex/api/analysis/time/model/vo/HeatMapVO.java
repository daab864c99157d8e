/*
 * Pairs two heat-map series, one for requirements and one for relation issues, and each defaults
 * to an empty list in the builder.
 */
package com.jaltanex.api.analysis.time.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@Getter
public class HeatMapVO {
    @Builder.Default
    private List<HeatMapDateVO> requirement = new ArrayList<>();
    @Builder.Default
    private List<HeatMapDateVO> relationIssue = new ArrayList<>();
}
