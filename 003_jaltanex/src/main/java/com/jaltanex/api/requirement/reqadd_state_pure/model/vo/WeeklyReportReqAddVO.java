/*
 * Describes one week of a report: a key, a display label, the year and week number, and separate
 * plan and actual amounts in nested classes. Every class here has setters as well as a builder, so
 * values can be filled in step by step.
 */
package com.jaltanex.api.requirement.reqadd_state_pure.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@AllArgsConstructor // 모든 속성에 대한 초기화 목적의 생성자 추가
@NoArgsConstructor
@Getter
@Setter
public class WeeklyReportReqAddVO {
    private String key;
    private String weekLabel;    // 주차 표시 라벨
    private int year;            // 연도(ex.2025)
    private int week;            // 주차(ex.1,2,~~~X)
    /**
     * Object references, so plan and actual stay null unless set.
     */
    private PlanAmount plan;     // 계획
    private ActualAmount actual; // 실적

    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    @Getter @Setter
    public static class PlanAmount {
        private int count;
        /**
         * Only the plan side has a total; ActualAmount has count, resource and progress.
         */
        private int total;
        private int resource;
        private double progress;
    }

    @Builder
    @Getter @Setter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class ActualAmount {
        private int count;
        private int resource;
        private double progress;
    }
}
