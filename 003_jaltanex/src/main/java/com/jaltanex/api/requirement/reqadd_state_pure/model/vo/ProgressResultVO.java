package com.jaltanex.api.requirement.reqadd_state_pure.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Lombok generates getters only, so fields are set once through the builder or the all-args
 * constructor.
 */
@Builder
@AllArgsConstructor // 모든 속성에 대한 초기화 목적의 생성자 추가
@NoArgsConstructor  // 아무것도 없는 빈 생성자 추가
@Getter             // Getter 메소드 자동 추가
public class ProgressResultVO {
    private int totalWork;             // 총 공수
    private int planWork;
    private double performanceCapability;
    private double planProgressRate;
    private double performanceProgressRate;
    private double projectProgress;
}
