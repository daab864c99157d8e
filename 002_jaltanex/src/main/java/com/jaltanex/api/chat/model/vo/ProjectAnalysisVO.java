/*
 * Carries the result of a project progress analysis: overall, requirement and issue counts,
 * priority and difficulty distributions, and status strings. It is built with the Lombok builder
 * and serialised by Jackson.
 */
package com.jaltanex.api.chat.model.vo;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * =========================================================================
 * 📄 ProjectAnalysisVO
 * =========================================================================
 *
 * - 프로젝트 진행 현황 분석 결과 VO
 * - 요구사항 + 이슈 통계 기반 분석 결과
 *
 * =========================================================================
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ProjectAnalysisVO {

    // --- 요청 정보 ---
    private String pdServiceName;

    /**
     * Jackson reads and writes this list under the JSON name pdServiceVersionNameList, not
     * versionNames, so clients must use that key.
     */
    @JsonProperty("pdServiceVersionNameList")
    private List<String> versionNames;

    // --- 통계 정보 ---
    private Long total;
    /**
     * Boxed types let a field stay null when the builder never sets it, and Jackson then writes
     * null rather than zero.
     */
    private Long completed;
    private Long inProgress;
    private Long open;
    private Double completionRate;

    // --- 요구사항 통계 ---
    private Long reqTotal;
    private Long reqCompleted;
    private Long reqInProgress;
    private Long reqOpen;

    // --- 이슈 통계 ---
    private Long issueTotal;
    private Long issueCompleted;
    private Long issueInProgress;
    private Long issueOpen;

    // --- 분포 정보 ---
    private Map<String, Long> priorityDistribution;
    private Map<String, Long> difficultyDistribution;

    // --- 분석 결과 ---
    private String scopeStatus;
    private String timeStatus;
    private String resourceStatus;
    private String overallStatus;
}
