package com.jaltanex.api.report.weekly.model.vo;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

/**
 * 개인성과 기본 업무 처리현황/요청 업무 처리현황 가로 차트
 */
@Getter
@Builder
public class PerformanceStackedHorizontalBarVO {
    private String seriesName;
    private List<String> legends;
    /**
     * Lombok generates only getters and a builder; no setters exist.
     */
    private List<Integer> data;
}
