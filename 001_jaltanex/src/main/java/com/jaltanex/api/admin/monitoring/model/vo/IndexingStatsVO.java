package com.jaltanex.api.admin.monitoring.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Indexing Statistics VO
 * OpenSearch 인덱싱 통계 정보
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class IndexingStatsVO {

    /**
     * 인덱싱 총 작업 수
     */
    private Long indexTotal;

    /**
     * 인덱싱 총 소요 시간 (milliseconds)
     */
    private Long indexTimeInMillis;

    /**
     * 현재 인덱싱 작업 수
     */
    private Long indexCurrent;

    /**
     * 인덱싱 실패 수
     */
    private Long indexFailed;

    /**
     * 검색 총 작업 수
     */
    private Long queryTotal;

    /**
     * 검색 총 소요 시간 (milliseconds)
     */
    private Long queryTimeInMillis;

    /**
     * 현재 검색 작업 수
     */
    private Long queryCurrent;

    /**
     * Fetch 총 작업 수
     */
    private Long fetchTotal;

    /**
     * Fetch 총 소요 시간 (milliseconds)
     */
    private Long fetchTimeInMillis;

    /**
     * 현재 Fetch 작업 수
     */
    private Long fetchCurrent;

    /**
     * 인덱스 실패 여부
     */
    private Boolean hasIndexFailed;

    /**
     * 상태 메시지
     */
    private String healthMessage;
}
