/*
 * Reports search-cluster health to Spring Boot Actuator by sending one cluster health request
 * through the injected high-level client on each check.
 */
package com.jaltanex.config;

import org.opensearch.action.admin.cluster.health.ClusterHealthRequest;
import org.opensearch.action.admin.cluster.health.ClusterHealthResponse;
import org.opensearch.client.RequestOptions;
import org.opensearch.client.RestHighLevelClient;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.HealthIndicator;
import org.springframework.stereotype.Component;

@Component
public class CustomElasticsearchHealthIndicator implements HealthIndicator {

    private final RestHighLevelClient elasticsearchClient;

    public CustomElasticsearchHealthIndicator(RestHighLevelClient elasticsearchClient) {
        this.elasticsearchClient = elasticsearchClient;
    }

    @Override
    public Health health() {
        // Any cluster that answers is reported UP; its green, yellow or red status appears only as
        // a detail.
        try {
            // 클러스터 헬스 확인
            ClusterHealthResponse response = elasticsearchClient.cluster()
                    .health(new ClusterHealthRequest(), RequestOptions.DEFAULT);

            return Health.up()
                    .withDetail("cluster_name", response.getClusterName())
                    .withDetail("status", response.getStatus())
                    .withDetail("number_of_nodes", response.getNumberOfNodes())
                    .build();
        } catch (Exception e) {
            // Any failure, such as a refused connection, becomes DOWN with the exception attached.
            return Health.down(e).build();
        }
    }
}
