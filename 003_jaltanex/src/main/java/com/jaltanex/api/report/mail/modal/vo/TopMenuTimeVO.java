package com.jaltanex.api.report.mail.modal.vo;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Fields are set only through the all-args constructor, in declaration order. Start and end dates
 * are kept as strings, not date types.
 */
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class TopMenuTimeVO {

    /**
     * 프로젝트 버전 리스트 총 개수
     */
    private int totalVersions;

    /**
     * 진행 중인 프로젝트 버전 개수
     */
    private int ongoingVersions;

    /**
     * 완료된 프로젝트 버전 개수
     */
    private int completedVersions;

    /**
     * 예정된 프로젝트 버전 개수
     */
    private int upcomingVersions;

    /**
     * 경과된 일 수
     */
    private long daysElapsed;

    /**
     * 프로젝트 진행률
     */
    private int elapsedPercentage;

    /**
     * 가장 빠른 프로젝트 시작일
     */
    private String earliestStart;

    /**
     * 가장 늦은 프로젝트 종료일
     */
    private String latestEnd;

}
