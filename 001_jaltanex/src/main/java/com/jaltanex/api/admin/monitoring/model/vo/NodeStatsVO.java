package com.jaltanex.api.admin.monitoring.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Node Statistics VO
 * 개별 노드의 리소스 통계 정보
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class NodeStatsVO {

    /**
     * 노드 이름 (예: opensearch-node1)
     */
    private String nodeName;

    /**
     * 노드 ID
     */
    private String nodeId;

    /**
     * IP 주소
     */
    private String ip;

    /**
     * 노드 역할 (master, data, ingest 등)
     */
    private String nodeRole;

    /**
     * 마스터 노드 여부
     */
    private Boolean isMaster;

    /**
     * JVM 힙 사용량 (bytes)
     */
    private Long heapUsedBytes;

    /**
     * JVM 최대 힙 크기 (bytes)
     */
    private Long heapMaxBytes;

    /**
     * JVM 힙 사용률 (%)
     */
    private Integer heapUsedPercent;

    /**
     * CPU 사용률 (%)
     */
    private Integer cpuPercent;

    /**
     * 시스템 로드 평균 (1분)
     */
    private Double loadAverage1m;

    /**
     * 시스템 로드 평균 (5분)
     */
    private Double loadAverage5m;

    /**
     * 시스템 로드 평균 (15분)
     */
    private Double loadAverage15m;

    /**
     * 디스크 총 용량 (bytes)
     */
    private Long diskTotalBytes;

    /**
     * 디스크 사용 가능 공간 (bytes)
     */
    private Long diskFreeBytes;

    /**
     * 디스크 사용량 (bytes)
     */
    private Long diskUsedBytes;

    /**
     * 디스크 사용률 (%)
     */
    private Integer diskUsedPercent;

    /**
     * 노드 정상 여부
     */
    private Boolean isHealthy;

    /**
     * 상태 메시지
     */
    private String healthMessage;
}
