package com.jaltanex.api.admin.monitoring.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 클러스터 Health 상태 VO
 *
 * Elasticsearch _cluster/health API 응답을 매핑
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ClusterHealthVO {

    /**
     * 클러스터 이름
     */
    private String clusterName;

    /**
     * 클러스터 상태: green, yellow, red
     * - green: 모든 primary, replica shard가 정상
     * - yellow: 모든 primary는 정상, 일부 replica가 미할당
     * - red: 일부 primary shard가 미할당 (데이터 손실 위험!)
     */
    private String status;

    /**
     * 클러스터가 timeout 없이 응답했는지 여부
     */
    private Boolean timedOut;

    /**
     * 클러스터 내 전체 노드 수
     */
    private Integer numberOfNodes;

    /**
     * 데이터 노드 수
     */
    private Integer numberOfDataNodes;

    /**
     * 활성 primary shard 수
     */
    private Integer activePrimaryShards;

    /**
     * 활성 전체 shard 수 (primary + replica)
     */
    private Integer activeShards;

    /**
     * 재배치 중인 shard 수
     */
    private Integer relocatingShards;

    /**
     * 초기화 중인 shard 수
     */
    private Integer initializingShards;

    /**
     * 미할당 shard 수 (0이 아니면 주의!)
     */
    private Integer unassignedShards;

    /**
     * 지연 미할당 shard 수
     */
    private Integer delayedUnassignedShards;

    /**
     * 대기 중인 작업 수 (높으면 과부하)
     */
    private Integer numberOfPendingTasks;

    /**
     * 가져오기 작업 수
     */
    private Integer numberOfInFlightFetch;

    /**
     * 작업 큐 최대 대기 시간 (밀리초)
     */
    private Long taskMaxWaitingInQueueMillis;

    /**
     * 활성 shard 비율 (0~100, 100이 아니면 주의)
     */
    private Double activeShardsPercentAsNumber;

    /**
     * 정상 여부
     */
    private Boolean isHealthy;

    /**
     * 장애 메시지 (장애 시 상세 설명)
     */
    private String healthMessage;
}
