package com.jaltanex.api.admin.monitoring.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Thread Pool Statistics VO
 * OpenSearch 스레드 풀 통계 정보
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ThreadPoolStatsVO {

    /**
     * 노드 이름
     */
    private String nodeName;

    /**
     * 노드 ID
     */
    private String nodeId;

    /**
     * 스레드 풀 이름 (write, search, management 등)
     */
    private String threadPoolName;

    /**
     * 활성 스레드 수
     */
    private Integer active;

    /**
     * 대기 큐 크기
     */
    private Integer queue;

    /**
     * 거부된 작업 수
     */
    private Long rejected;

    /**
     * 가장 큰 풀 크기
     */
    private Integer largest;

    /**
     * 완료된 작업 수
     */
    private Long completed;

    /**
     * 거부 발생 여부
     */
    private Boolean hasRejected;

    /**
     * 상태 메시지
     */
    private String healthMessage;
}
