/*
 * Immutable pie-chart payload, built through Lombok's builder: a series name, category labels and
 * integer counts.
 */
package com.jaltanex.api.report.weekly.model.vo;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

/**
 * 개인 성과 상태 파이 VO
 */
@Getter
@Builder
public class PerformanceStatePieVO {

    private String seriesName;
    private List<String> categories;
    private List<Integer> data;

}
