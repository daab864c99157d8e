/*
 * Serves read-only Elasticsearch monitoring data through six GET endpoints under
 * /engine/admin/monitoring: cluster health, node stats, thread pools, indexing and search stats, a
 * combined summary and a yes/no health flag. Each handler makes one call to the injected
 * EsMonitoringService and wraps the result with CommonResponse.success inside an HTTP 200
 * response. The service is the only state and is injected through the Lombok constructor, so the
 * endpoints are independent and need no call order.
 */
package com.jaltanex.api.admin.monitoring.controller;

import com.jaltanex.api.admin.monitoring.model.vo.ClusterHealthVO;
import com.jaltanex.api.admin.monitoring.model.vo.EsMonitoringSummaryVO;
import com.jaltanex.api.admin.monitoring.model.vo.IndexingStatsVO;
import com.jaltanex.api.admin.monitoring.model.vo.NodeStatsVO;
import com.jaltanex.api.admin.monitoring.model.vo.ThreadPoolStatsVO;
import com.jaltanex.api.admin.monitoring.service.EsMonitoringService;
import com.jaltanex.api.util.response.CommonResponse;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Elasticsearch 모니터링 API Controller
 */
@Slf4j
@RestController
@RequestMapping("/engine/admin/monitoring")
@RequiredArgsConstructor
@Tag(name = "ES Monitoring", description = "Elasticsearch 모니터링 API")
public class EsMonitoringController {

    /**
     * All data gathering happens in this service; the controller adds only the response envelope.
     */
    private final EsMonitoringService esMonitoringService;

    /**
     * 클러스터 Health 조회
     *
     * @return ClusterHealthVO - 클러스터 상태 정보
     */
    @GetMapping("/health")
    @Operation(summary = "클러스터 상태 조회", description = "Elasticsearch 클러스터의 상태를 조회합니다. (green/yellow/red)")
    public ResponseEntity<CommonResponse.ApiResult<ClusterHealthVO>> getClusterHealth() {
        // There is no try/catch here, so an exception from the service propagates out of this
        // class and the 200 wrapping is skipped.
        ClusterHealthVO result = esMonitoringService.getClusterHealth();
        return ResponseEntity.ok(CommonResponse.success(result));
    }

    /**
     * 노드 상태 조회
     *
     * @return List<NodeStatsVO> - 각 노드의 상태 정보
     */
    @GetMapping("/nodes")
    @Operation(summary = "노드 상태 조회", description = "모든 노드의 JVM, CPU, 디스크 사용량을 조회합니다.")
    public ResponseEntity<CommonResponse.ApiResult<List<NodeStatsVO>>> getNodeStats() {
        List<NodeStatsVO> result = esMonitoringService.getNodeStats();
        return ResponseEntity.ok(CommonResponse.success(result));
    }

    /**
     * Thread Pool 상태 조회
     *
     * @return List<ThreadPoolStatsVO> - thread pool 상태 정보
     */
    @GetMapping("/thread-pool")
    @Operation(summary = "Thread Pool 상태 조회", description = "write, search thread pool의 상태를 조회합니다. rejected > 0 이면 장애!")
    public ResponseEntity<CommonResponse.ApiResult<List<ThreadPoolStatsVO>>> getThreadPoolStats() {
        // The controller neither filters nor checks the list, so whatever size the service
        // returns, including an empty list, goes out with status 200.
        List<ThreadPoolStatsVO> result = esMonitoringService.getThreadPoolStats();
        return ResponseEntity.ok(CommonResponse.success(result));
    }

    /**
     * 인덱싱/검색 통계 조회
     *
     * @return IndexingStatsVO - 성능 통계
     */
    @GetMapping("/indexing")
    @Operation(summary = "인덱싱/검색 통계 조회", description = "인덱싱 및 검색 성능 통계를 조회합니다.")
    public ResponseEntity<CommonResponse.ApiResult<IndexingStatsVO>> getIndexingStats() {
        IndexingStatsVO result = esMonitoringService.getIndexingStats();
        return ResponseEntity.ok(CommonResponse.success(result));
    }

    /**
     * 전체 모니터링 요약 조회
     *
     * @return EsMonitoringSummaryVO - 요약 정보 + 이슈 목록
     */
    @GetMapping("/summary")
    @Operation(summary = "전체 모니터링 요약", description = "모든 모니터링 지표를 종합하여 장애 여부를 판단합니다.")
    public ResponseEntity<CommonResponse.ApiResult<EsMonitoringSummaryVO>> getMonitoringSummary() {
        // The service assembles the summary, and this handler adds no further checks before it
        // responds.
        EsMonitoringSummaryVO result = esMonitoringService.getMonitoringSummary();
        return ResponseEntity.ok(CommonResponse.success(result));
    }

    /**
     * 빠른 장애 확인
     *
     * @return Boolean - true면 정상, false면 장애
     */
    @GetMapping("/is-healthy")
    @Operation(summary = "장애 여부 확인", description = "빠른 health check. true=정상, false=장애")
    public ResponseEntity<CommonResponse.ApiResult<Boolean>> isHealthy() {
        // The boxed Boolean is wrapped as returned, and false still yields status 200, so callers
        // must read the payload rather than the HTTP code.
        Boolean result = esMonitoringService.isHealthy();
        return ResponseEntity.ok(CommonResponse.success(result));
    }
}
