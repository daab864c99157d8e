package com.jaltanex.api.admin.monitoring.model.vo;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Elasticsearch 전체 모니터링 요약 VO
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EsMonitoringSummaryVO {

    /**
     * 조회 시간
     */
    private LocalDateTime timestamp;

    /**
     * 클러스터 요약
     */
    private ClusterHealthVO clusterHealth;

    /**
     * 노드 요약 (노드별)
     */
    private List<NodeStatsVO> nodeStats;

    /**
     * Thread Pool 요약
     */
    private List<ThreadPoolStatsVO> threadPoolStats;

    /**
     * 인덱싱/검색 통계
     */
    private IndexingStatsVO indexingStats;

    /**
     * 전체 장애 여부
     */
    private Boolean isHealthy;

    /**
     * 전체 상태
     */
    private String overallStatus;

    /**
     * 발생한 이슈 목록
     */
    private List<String> issues;
}
