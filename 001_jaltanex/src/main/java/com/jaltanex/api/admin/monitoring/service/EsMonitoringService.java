package com.jaltanex.api.admin.monitoring.service;

import com.jaltanex.api.admin.monitoring.model.vo.ClusterHealthVO;
import com.jaltanex.api.admin.monitoring.model.vo.EsMonitoringSummaryVO;
import com.jaltanex.api.admin.monitoring.model.vo.IndexingStatsVO;
import com.jaltanex.api.admin.monitoring.model.vo.NodeStatsVO;
import com.jaltanex.api.admin.monitoring.model.vo.ThreadPoolStatsVO;

import java.util.List;

/**
 * Elasticsearch 클러스터 모니터링 서비스
 * 클러스터 상태, 노드 상태, 스레드 풀 상태, 인덱싱 상태를 모니터링
 */
public interface EsMonitoringService {

    /**
     * 클러스터 상태 조회
     * - GET /_cluster/health
     * - 클러스터 전체 건강 상태
     *
     * @return 클러스터 상태 정보
     */
    ClusterHealthVO getClusterHealth();

    /**
     * 모든 노드 상태 조회
     * - GET /_nodes/stats
     * - 각 노드별 CPU, Heap, Disk 사용률
     *
     * @return 노드별 상태 정보 목록
     */
    List<NodeStatsVO> getNodeStats();

    /**
     * 스레드 풀 상태 조회
     * - GET /_nodes/stats/thread_pool
     * - write, search 스레드 풀의 queue 및 rejected 상태
     *
     * @return 스레드 풀 상태 목록
     */
    List<ThreadPoolStatsVO> getThreadPoolStats();

    /**
     * 인덱싱 상태 조회
     * - GET /_stats/indexing,search
     * - 인덱싱 실패 발생 여부 및 인덱싱/검색 통계
     *
     * @return 인덱싱 상태 정보
     */
    IndexingStatsVO getIndexingStats();

    /**
     * 클러스터 전체 모니터링 요약
     * - 위의 모든 정보를 통합하여 제공
     *
     * @return 모니터링 요약 정보
     */
    EsMonitoringSummaryVO getMonitoringSummary();

    /**
     * 클러스터 기본 상태 체크
     * - 간단한 건강 상태 확인
     *
     * @return 클러스터가 건강한 상태인지 여부
     */
    Boolean isHealthy();
}
