/*
 * Reads cluster monitoring data over the low-level REST client behind the injected high-level
 * client, parses each JSON body with Jackson into a VO, and marks each VO healthy or not with
 * fixed thresholds. The four readers each send one GET: cluster health, per-node stats,
 * write/search thread pools, and all-index indexing/search totals. getMonitoringSummary calls the
 * four in turn and merges them into one status, where CRITICAL outranks WARNING and WARNING
 * outranks HEALTHY. Each reader catches IOException itself, so a failed request gives an empty
 * list or a VO holding only a flag and a message. The only shared state is the two injected beans
 * and the threshold constants.
 */
package com.jaltanex.api.admin.monitoring.service;

import com.jaltanex.api.admin.monitoring.model.vo.ClusterHealthVO;
import com.jaltanex.api.admin.monitoring.model.vo.EsMonitoringSummaryVO;
import com.jaltanex.api.admin.monitoring.model.vo.IndexingStatsVO;
import com.jaltanex.api.admin.monitoring.model.vo.NodeStatsVO;
import com.jaltanex.api.admin.monitoring.model.vo.ThreadPoolStatsVO;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.http.util.EntityUtils;
import org.opensearch.client.Request;
import org.opensearch.client.Response;
import org.opensearch.client.RestHighLevelClient;
import org.springframework.stereotype.Service;

/**
 * Lombok builds a constructor over the two final fields, which Spring uses for injection.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class EsMonitoringServiceImpl implements EsMonitoringService {

    /**
     * Used only for getLowLevelClient, so every call hits a raw endpoint and is parsed by hand
     * instead of through typed responses.
     */
    private final RestHighLevelClient restHighLevelClient;
    /**
     * path() on the parsed trees returns a missing node, never null, so absent fields fall back to
     * the asX default instead of throwing.
     */
    private final ObjectMapper objectMapper;

    // 상태 임계값 설정
    private static final int HEAP_WARNING_THRESHOLD = 75;
    /**
     * All thresholds are percentages compared with strict >, so heap at exactly 85 is only a
     * warning in the summary and is not critical.
     */
    private static final int HEAP_CRITICAL_THRESHOLD = 85;
    private static final int DISK_WARNING_THRESHOLD = 85;
    private static final int DISK_CRITICAL_THRESHOLD = 90;
    /**
     * Checked only in parseNodeStats; the summary does not look at CPU, so a busy CPU marks the
     * node VO unhealthy but leaves overallStatus unchanged.
     */
    private static final int CPU_CRITICAL_THRESHOLD = 90;

    @Override
    public ClusterHealthVO getClusterHealth() {
        try {
            Request request = new Request("GET", "/_cluster/health");
            Response response = restHighLevelClient.getLowLevelClient().performRequest(request);
            String responseBody = EntityUtils.toString(response.getEntity());
            JsonNode json = objectMapper.readTree(responseBody);

            String status = json.path("status").asText();
            // Only RED counts as unhealthy; YELLOW still gives isHealthy true and only adds a
            // warning message.
            boolean isHealthy = !"red".equalsIgnoreCase(status);

            // asInt(0) keeps the counters at zero when a field is absent, so no shard or task
            // message is added for it.
            int unassignedShards = json.path("unassigned_shards").asInt(0);
            int pendingTasks = json.path("number_of_pending_tasks").asInt(0);

            // 건강 메시지 생성
            List<String> messages = new ArrayList<>();
            if ("red".equalsIgnoreCase(status)) {
                messages.add("CRITICAL: Cluster is RED");
            } else if ("yellow".equalsIgnoreCase(status)) {
                messages.add("WARNING: Cluster is YELLOW");
            }
            if (unassignedShards > 0) {
                messages.add("Unassigned shards: " + unassignedShards);
            }
            if (pendingTasks > 0) {
                messages.add("Pending tasks: " + pendingTasks);
            }

            // For example, YELLOW with 3 unassigned shards and no pending tasks gives "WARNING:
            // Cluster is YELLOW, Unassigned shards: 3".
            String healthMessage = messages.isEmpty() ? "OK" : String.join(", ", messages);

            // Status is upper-cased here because getMonitoringSummary compares it against "RED"
            // and "YELLOW" exactly.
            return ClusterHealthVO.builder()
                    .clusterName(json.path("cluster_name").asText())
                    .status(status.toUpperCase())
                    .timedOut(json.path("timed_out").asBoolean())
                    .numberOfNodes(json.path("number_of_nodes").asInt())
                    .numberOfDataNodes(json.path("number_of_data_nodes").asInt())
                    .activePrimaryShards(json.path("active_primary_shards").asInt())
                    .activeShards(json.path("active_shards").asInt())
                    .relocatingShards(json.path("relocating_shards").asInt())
                    .initializingShards(json.path("initializing_shards").asInt())
                    .unassignedShards(unassignedShards)
                    .delayedUnassignedShards(json.path("delayed_unassigned_shards").asInt())
                    .numberOfPendingTasks(pendingTasks)
                    .numberOfInFlightFetch(json.path("number_of_in_flight_fetch").asInt())
                    .taskMaxWaitingInQueueMillis(json.path("task_max_waiting_in_queue_millis").asLong())
                    .activeShardsPercentAsNumber(json.path("active_shards_percent_as_number").asDouble())
                    .isHealthy(isHealthy)
                    .healthMessage(healthMessage)
                    .build();

        } catch (IOException e) {
            log.error("Failed to get cluster health", e);
            // On failure the status and shard counts stay unset, and the summary reports the
            // unhealthy flag as a cluster issue.
            return ClusterHealthVO.builder()
                    .isHealthy(false)
                    .healthMessage("Failed to connect to Elasticsearch: " + e.getMessage())
                    .build();
        }
    }

    @Override
    public List<NodeStatsVO> getNodeStats() {
        // Created before the try so a failed request or parse still returns an empty list, not
        // null.
        List<NodeStatsVO> result = new ArrayList<>();

        try {
            Request request = new Request("GET", "/_nodes/stats");
            Response response = restHighLevelClient.getLowLevelClient().performRequest(request);
            String responseBody = EntityUtils.toString(response.getEntity());
            JsonNode json = objectMapper.readTree(responseBody);

            JsonNode nodes = json.path("nodes");
            // Iterates node id to node object; when "nodes" is absent the missing node yields no
            // fields and the list stays empty.
            Iterator<Map.Entry<String, JsonNode>> nodeIterator = nodes.fields();

            while (nodeIterator.hasNext()) {
                Map.Entry<String, JsonNode> entry = nodeIterator.next();
                String nodeId = entry.getKey();
                JsonNode nodeData = entry.getValue();

                NodeStatsVO nodeStats = parseNodeStats(nodeId, nodeData);
                result.add(nodeStats);
            }

        } catch (IOException e) {
            log.error("Failed to get node stats", e);
        }

        return result;
    }

    @Override
    public List<ThreadPoolStatsVO> getThreadPoolStats() {
        List<ThreadPoolStatsVO> result = new ArrayList<>();

        try {
            Request request = new Request("GET", "/_nodes/stats/thread_pool");
            Response response = restHighLevelClient.getLowLevelClient().performRequest(request);
            String responseBody = EntityUtils.toString(response.getEntity());
            JsonNode json = objectMapper.readTree(responseBody);

            JsonNode nodes = json.path("nodes");
            Iterator<Map.Entry<String, JsonNode>> nodeIterator = nodes.fields();

            while (nodeIterator.hasNext()) {
                Map.Entry<String, JsonNode> entry = nodeIterator.next();
                JsonNode nodeData = entry.getValue();
                // The node name comes from the node object and the id from the map key, so each
                // pool entry carries both.
                String nodeName = nodeData.path("name").asText();
                String nodeId = entry.getKey();

                JsonNode threadPools = nodeData.path("thread_pool");

                // write 스레드 풀
                JsonNode writePool = threadPools.path("write");
                // Only the write and search pools are reported; a pool absent from a node is
                // skipped, so each node adds zero to two entries, write before search.
                if (!writePool.isMissingNode()) {
                    ThreadPoolStatsVO writeStats = parseThreadPoolStats(nodeName, nodeId, "write", writePool);
                    result.add(writeStats);
                }

                // search 스레드 풀
                JsonNode searchPool = threadPools.path("search");
                if (!searchPool.isMissingNode()) {
                    ThreadPoolStatsVO searchStats = parseThreadPoolStats(nodeName, nodeId, "search", searchPool);
                    result.add(searchStats);
                }
            }

        } catch (IOException e) {
            log.error("Failed to get thread pool stats", e);
        }

        return result;
    }

    @Override
    public IndexingStatsVO getIndexingStats() {
        try {
            // The metric filter limits the response to the indexing and search groups.
            Request request = new Request("GET", "/_stats/indexing,search");
            Response response = restHighLevelClient.getLowLevelClient().performRequest(request);
            String responseBody = EntityUtils.toString(response.getEntity());
            JsonNode json = objectMapper.readTree(responseBody);

            // 전체 인덱스 통계 (_all)
            JsonNode total = json.path("_all").path("total");
            // _all.total holds sums across every index, so the counters below are cluster-wide,
            // not per index.
            JsonNode indexing = total.path("indexing");
            JsonNode search = total.path("search");

            long indexFailed = indexing.path("index_failed").asLong(0);
            // Any failure count above zero sets the flag, e.g. index_failed 4 gives "WARNING: 4
            // index failures".
            boolean hasIndexFailed = indexFailed > 0;

            String healthMessage = hasIndexFailed
                    ? "WARNING: " + indexFailed + " index failures"
                    : "OK";

            return IndexingStatsVO.builder()
                    .indexTotal(indexing.path("index_total").asLong(0))
                    .indexTimeInMillis(indexing.path("index_time_in_millis").asLong(0))
                    .indexCurrent(indexing.path("index_current").asLong(0))
                    .indexFailed(indexFailed)
                    .queryTotal(search.path("query_total").asLong(0))
                    .queryTimeInMillis(search.path("query_time_in_millis").asLong(0))
                    .queryCurrent(search.path("query_current").asLong(0))
                    .fetchTotal(search.path("fetch_total").asLong(0))
                    .fetchTimeInMillis(search.path("fetch_time_in_millis").asLong(0))
                    .fetchCurrent(search.path("fetch_current").asLong(0))
                    .hasIndexFailed(hasIndexFailed)
                    .healthMessage(healthMessage)
                    .build();

        } catch (IOException e) {
            log.error("Failed to get indexing stats", e);
            // The failure VO sets hasIndexFailed false and leaves the counters unset, so the
            // summary raises no indexing issue for a failed request.
            return IndexingStatsVO.builder()
                    .hasIndexFailed(false)
                    .healthMessage("Failed to get stats: " + e.getMessage())
                    .build();
        }
    }

    @Override
    public EsMonitoringSummaryVO getMonitoringSummary() {
        // Four separate requests made one after another, so the merged data is not taken at one
        // instant and a slow cluster costs four round trips.
        ClusterHealthVO clusterHealth = getClusterHealth();
        List<NodeStatsVO> nodeStats = getNodeStats();
        List<ThreadPoolStatsVO> threadPoolStats = getThreadPoolStats();
        IndexingStatsVO indexingStats = getIndexingStats();

        // 전체 상태 판단
        List<String> issues = new ArrayList<>();
        // Later checks may raise the status but never lower it: WARNING is set only when it is not
        // already CRITICAL, while CRITICAL is set unconditionally.
        String overallStatus = "HEALTHY";

        // 클러스터 상태 체크
        if (clusterHealth.getStatus() != null) {
            if ("RED".equals(clusterHealth.getStatus())) {
                issues.add("Cluster status is RED");
                overallStatus = "CRITICAL";
            } else if ("YELLOW".equals(clusterHealth.getStatus())) {
                issues.add("Cluster status is YELLOW");
                overallStatus = "WARNING";
            }
        } else if (Boolean.FALSE.equals(clusterHealth.getIsHealthy())) {
            // Reached when status is null, which happens when getClusterHealth took its
            // IOException path and built the VO without a status.
            issues.add("Cluster health unavailable: " + clusterHealth.getHealthMessage());
            overallStatus = "CRITICAL";
        }

        // Null in the failure VO; otherwise unassigned shards alone can raise the status at most
        // to WARNING.
        if (clusterHealth.getUnassignedShards() != null && clusterHealth.getUnassignedShards() > 0) {
            issues.add("Unassigned shards: " + clusterHealth.getUnassignedShards());
            if (!"CRITICAL".equals(overallStatus)) {
                overallStatus = "WARNING";
            }
        }

        // 스레드 풀 체크
        for (ThreadPoolStatsVO tp : threadPoolStats) {
            if (tp.getHasRejected() != null && tp.getHasRejected()) {
                issues.add("Thread pool rejected: " + tp.getNodeName() + "/" + tp.getThreadPoolName()
                        + " - " + tp.getRejected() + " rejected");
                // Any rejected count above zero on any write or search pool makes the whole
                // summary CRITICAL.
                overallStatus = "CRITICAL";
            }
        }

        // 노드 상태 체크
        for (NodeStatsVO node : nodeStats) {
            // The critical branch is tested first so one node adds at most one heap issue, e.g. 80
            // gives a warning and 86 gives critical.
            if (node.getHeapUsedPercent() != null && node.getHeapUsedPercent() > HEAP_CRITICAL_THRESHOLD) {
                issues.add("High heap usage on " + node.getNodeName() + ": " + node.getHeapUsedPercent() + "%");
                overallStatus = "CRITICAL";
            } else if (node.getHeapUsedPercent() != null && node.getHeapUsedPercent() > HEAP_WARNING_THRESHOLD) {
                issues.add("Warning heap usage on " + node.getNodeName() + ": " + node.getHeapUsedPercent() + "%");
                if (!"CRITICAL".equals(overallStatus)) {
                    overallStatus = "WARNING";
                }
            }

            // Disk uses the same two-tier check, e.g. 88 gives a warning and 91 gives critical; 90
            // is still only a warning.
            if (node.getDiskUsedPercent() != null && node.getDiskUsedPercent() > DISK_CRITICAL_THRESHOLD) {
                issues.add("High disk usage on " + node.getNodeName() + ": " + node.getDiskUsedPercent() + "%");
                overallStatus = "CRITICAL";
            } else if (node.getDiskUsedPercent() != null && node.getDiskUsedPercent() > DISK_WARNING_THRESHOLD) {
                issues.add("Warning disk usage on " + node.getNodeName() + ": " + node.getDiskUsedPercent() + "%");
                if (!"CRITICAL".equals(overallStatus)) {
                    overallStatus = "WARNING";
                }
            }
        }

        // 인덱싱 체크
        if (indexingStats.getHasIndexFailed() != null && indexingStats.getHasIndexFailed()) {
            // The count is the all-index index_failed total, and this check can raise the status
            // only to WARNING.
            issues.add("Index failures detected: " + indexingStats.getIndexFailed());
            if (!"CRITICAL".equals(overallStatus)) {
                overallStatus = "WARNING";
            }
        }

        // Every issue added above also moves the status off HEALTHY, so isHealthy is true exactly
        // when issues is empty.
        boolean isHealthy = "HEALTHY".equals(overallStatus);

        // The timestamp is taken after all four requests finish, not when the first one was sent.
        return EsMonitoringSummaryVO.builder()
                .timestamp(LocalDateTime.now())
                .clusterHealth(clusterHealth)
                .nodeStats(nodeStats)
                .threadPoolStats(threadPoolStats)
                .indexingStats(indexingStats)
                .isHealthy(isHealthy)
                .overallStatus(overallStatus)
                .issues(issues)
                .build();
    }

    @Override
    public Boolean isHealthy() {
        try {
            // Sends its own request rather than reusing getClusterHealth, and only the status
            // field is read.
            Request request = new Request("GET", "/_cluster/health");
            Response response = restHighLevelClient.getLowLevelClient().performRequest(request);
            String responseBody = EntityUtils.toString(response.getEntity());
            JsonNode json = objectMapper.readTree(responseBody);

            String status = json.path("status").asText();
            // Same rule as getClusterHealth: YELLOW counts as healthy, and an IOException gives
            // false.
            return !"red".equalsIgnoreCase(status);

        } catch (IOException e) {
            log.error("Failed to check health", e);
            return false;
        }
    }

    // === Private Helper Methods ===

    private NodeStatsVO parseNodeStats(String nodeId, JsonNode nodeData) {
        String nodeName = nodeData.path("name").asText();
        String ip = nodeData.path("ip").asText();

        // JVM 정보
        JsonNode jvm = nodeData.path("jvm").path("mem");
        // The server's own heap_used_percent is used, not a ratio of the byte fields read below.
        int heapUsedPercent = jvm.path("heap_used_percent").asInt(0);
        Long heapUsedBytes = jvm.path("heap_used_in_bytes").asLong(0);
        Long heapMaxBytes = jvm.path("heap_max_in_bytes").asLong(0);

        // OS CPU 정보
        JsonNode os = nodeData.path("os");
        JsonNode cpu = os.path("cpu");
        int cpuPercent = cpu.path("percent").asInt(0);
        JsonNode loadAvg = cpu.path("load_average");
        Double loadAverage1m = loadAvg.path("1m").asDouble(0);
        Double loadAverage5m = loadAvg.path("5m").asDouble(0);
        Double loadAverage15m = loadAvg.path("15m").asDouble(0);

        // 디스크 정보
        JsonNode fs = nodeData.path("fs").path("total");
        long diskTotalBytes = fs.path("total_in_bytes").asLong(0);
        long diskFreeBytes = fs.path("free_in_bytes").asLong(0);
        long diskUsedBytes = diskTotalBytes - diskFreeBytes;
        // Truncating integer division, e.g. total 1000 and free 95 give used 905 and 90500 / 1000
        // = 90, which is not above the disk critical threshold; a zero total gives 0 to avoid
        // dividing by zero.
        int diskUsedPercent = diskTotalBytes > 0 ? (int) ((diskUsedBytes * 100) / diskTotalBytes) : 0;

        // 역할 정보
        JsonNode roles = nodeData.path("roles");
        StringBuilder roleStr = new StringBuilder();
        // Roles are joined with commas in response order; a missing or non-array roles field
        // leaves an empty string.
        if (roles.isArray()) {
            for (JsonNode role : roles) {
                if (roleStr.length() > 0) roleStr.append(",");
                roleStr.append(role.asText());
            }
        }

        // 건강 상태 체크
        List<String> healthIssues = new ArrayList<>();
        // Node-level health uses only the critical thresholds; the warning tiers are applied in
        // getMonitoringSummary.
        boolean isHealthy = true;

        if (heapUsedPercent > HEAP_CRITICAL_THRESHOLD) {
            healthIssues.add("Heap usage critical: " + heapUsedPercent + "%");
            isHealthy = false;
        }
        if (diskUsedPercent > DISK_CRITICAL_THRESHOLD) {
            healthIssues.add("Disk usage critical: " + diskUsedPercent + "%");
            isHealthy = false;
        }
        if (cpuPercent > CPU_CRITICAL_THRESHOLD) {
            healthIssues.add("CPU usage critical: " + cpuPercent + "%");
            isHealthy = false;
        }

        String healthMessage = healthIssues.isEmpty() ? "OK" : String.join(", ", healthIssues);

        return NodeStatsVO.builder()
                .nodeName(nodeName)
                .nodeId(nodeId)
                .ip(ip)
                .nodeRole(roleStr.toString())
                .heapUsedBytes(heapUsedBytes)
                .heapMaxBytes(heapMaxBytes)
                .heapUsedPercent(heapUsedPercent)
                .cpuPercent(cpuPercent)
                .loadAverage1m(loadAverage1m)
                .loadAverage5m(loadAverage5m)
                .loadAverage15m(loadAverage15m)
                .diskTotalBytes(diskTotalBytes)
                .diskFreeBytes(diskFreeBytes)
                .diskUsedBytes(diskUsedBytes)
                .diskUsedPercent(diskUsedPercent)
                .isHealthy(isHealthy)
                .healthMessage(healthMessage)
                .build();
    }

    private ThreadPoolStatsVO parseThreadPoolStats(String nodeName, String nodeId,
                                                    String poolName, JsonNode poolData) {
        int active = poolData.path("active").asInt(0);
        int queue = poolData.path("queue").asInt(0);
        long rejected = poolData.path("rejected").asLong(0);
        int largest = poolData.path("largest").asInt(0);
        // Absent counters default to zero, so a pool without a rejected field is reported as OK.
        long completed = poolData.path("completed").asLong(0);

        // Any rejection, even one, marks the pool CRITICAL; the summary reads this flag to set its
        // overall status.
        boolean hasRejected = rejected > 0;
        String healthMessage = hasRejected
                ? "CRITICAL: " + rejected + " requests rejected"
                : "OK";

        return ThreadPoolStatsVO.builder()
                .nodeName(nodeName)
                .nodeId(nodeId)
                .threadPoolName(poolName)
                .active(active)
                .queue(queue)
                .rejected(rejected)
                .largest(largest)
                .completed(completed)
                .hasRejected(hasRejected)
                .healthMessage(healthMessage)
                .build();
    }
}
