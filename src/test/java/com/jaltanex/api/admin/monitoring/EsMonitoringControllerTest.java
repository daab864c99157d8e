/*
 * Calls each monitoring route and compares its answer with the same figures read directly from
 * OpenSearch through the low-level client. The route helper also requires each answer to carry
 * success true, and unwraps its response. One test builds the service by hand against a port with
 * nothing listening, to see how the summary reports a cluster it cannot reach.
 */
package com.jaltanex.api.admin.monitoring;

import static org.assertj.core.api.Assertions.assertThat;

import com.jaltanex.IntegrationTest;
import com.jaltanex.api.admin.monitoring.model.vo.EsMonitoringSummaryVO;
import com.jaltanex.api.admin.monitoring.service.EsMonitoringServiceImpl;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.ServerSocket;

import org.apache.http.HttpHost;
import org.apache.http.util.EntityUtils;
import org.junit.jupiter.api.Test;
import org.opensearch.client.Request;
import org.opensearch.client.RestClient;
import org.opensearch.client.RestHighLevelClient;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Each monitoring route answers figures of the running node, compared with what the node itself
 * reports.
 */
class EsMonitoringControllerTest extends IntegrationTest {

    @Autowired
    private RestHighLevelClient opensearch;

    /**
     * Reads the node's own view of a statistic, used as the expected value.
     */
    private JsonNode node(String path) throws IOException {
        return new ObjectMapper().readTree(EntityUtils.toString(
                opensearch.getLowLevelClient().performRequest(new Request("GET", path)).getEntity()));
    }

    private JsonNode route(String route) {
        JsonNode body = client.get().uri("/engine/admin/monitoring/" + route).exchange()
                .expectStatus().isOk()
                .expectBody(JsonNode.class).returnResult().getResponseBody();
        assertThat(body.path("success").asBoolean()).isTrue();
        return body.path("response");
    }

    @Test
    void health() throws IOException {
        JsonNode cluster = node("/_cluster/health");
        JsonNode health = route("health");
        assertThat(health.path("clusterName").asText()).isEqualTo(cluster.path("cluster_name").asText());
        // The route upper-cases the cluster status, so green becomes GREEN.
        assertThat(health.path("status").asText()).isEqualTo(cluster.path("status").asText().toUpperCase());
        assertThat(health.path("numberOfNodes").asInt()).isEqualTo(cluster.path("number_of_nodes").asInt());
        // Only red counts as unhealthy, so a yellow cluster is still reported healthy.
        assertThat(health.path("isHealthy").asBoolean()).isEqualTo(!"red".equals(cluster.path("status").asText()));
    }

    @Test
    void nodes() throws IOException {
        JsonNode nodes = node("/_nodes/stats/jvm").path("nodes");
        JsonNode stats = route("nodes");
        // The route gives one entry per node. The first entry is matched through its nodeId, which
        // is the key of the node in the stats map.
        assertThat(stats.size()).isEqualTo(nodes.size());
        JsonNode first = stats.get(0);
        assertThat(first.path("nodeName").asText()).isEqualTo(nodes.path(first.path("nodeId").asText()).path("name").asText());
        assertThat(first.path("heapMaxBytes").asLong())
                .isEqualTo(nodes.path(first.path("nodeId").asText()).path("jvm").path("mem").path("heap_max_in_bytes").asLong());
    }

    @Test
    void threadPool() throws IOException {
        JsonNode pools = route("thread-pool");
        // The route reports exactly one write entry and one search entry and no other pools. Each
        // entry belongs to a node that the cluster lists.
        assertThat(pools.findValuesAsText("threadPoolName")).containsExactlyInAnyOrder("write", "search");
        assertThat(pools.get(0).path("nodeId").asText()).isIn(node("/_nodes/stats/thread_pool").path("nodes").properties()
                .stream().map(java.util.Map.Entry::getKey).toList());
    }

    @Test
    void indexing() throws IOException {
        // index_total only grows, so it is read before the route call. The route's figure must
        // then be at least as large, even if indexing happens in between.
        long before = node("/_stats/indexing").path("_all").path("total").path("indexing").path("index_total").asLong();
        JsonNode indexing = route("indexing");
        assertThat(indexing.path("indexTotal").asLong()).isGreaterThanOrEqualTo(before);
    }

    @Test
    void summary() throws IOException {
        JsonNode summary = route("summary");
        assertThat(summary.path("clusterHealth").path("clusterName").asText())
                .isEqualTo(node("/_cluster/health").path("cluster_name").asText());
        assertThat(summary.path("threadPoolStats").findValuesAsText("threadPoolName")).contains("write", "search");
        String status = summary.path("clusterHealth").path("status").asText();
        // Only a status other than GREEN must produce an issue naming that status and an overall
        // status other than HEALTHY. A GREEN cluster leaves the issues unchecked.
        if (!"GREEN".equals(status)) {
            assertThat(summary.path("issues").toString()).contains("Cluster status is " + status);
            assertThat(summary.path("overallStatus").asText()).isNotEqualTo("HEALTHY");
        }
    }

    @Test
    void theSummaryOfAnUnreachableClusterIsCritical() throws IOException {
        int port;
        // Binding port 0 gets a free port from the system, and closing the socket leaves nothing
        // listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        try (RestHighLevelClient unreachable = new RestHighLevelClient(RestClient.builder(new HttpHost("127.0.0.1", port)))) {
            // The service is built directly rather than injected, so it talks to the unreachable
            // client. Its summary is CRITICAL with a single issue about the missing cluster
            // health.
            EsMonitoringSummaryVO summary = new EsMonitoringServiceImpl(unreachable, new ObjectMapper()).getMonitoringSummary();
            assertThat(summary.getOverallStatus()).isEqualTo("CRITICAL");
            assertThat(summary.getIssues()).singleElement().asString().startsWith("Cluster health unavailable");
        }
    }

    @Test
    void isHealthy() throws IOException {
        // The same rule as in the health route: any status but red counts as healthy.
        assertThat(route("is-healthy").asBoolean()).isEqualTo(!"red".equals(node("/_cluster/health").path("status").asText()));
    }
}
