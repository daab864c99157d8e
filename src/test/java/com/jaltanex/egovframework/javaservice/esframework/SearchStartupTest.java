/*
 * Checks against the running program that start-up has created the repository indices and the two
 * index templates. It also checks that today's rolling issue index sits behind the jiraissue
 * alias. Finally, the actuator health endpoint must report the same cluster that the client
 * reaches.
 */
package com.jaltanex.egovframework.javaservice.esframework;

import static org.assertj.core.api.Assertions.assertThat;

import com.jaltanex.IntegrationTest;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.opensearch.action.admin.cluster.health.ClusterHealthRequest;
import org.opensearch.action.admin.cluster.health.ClusterHealthResponse;
import org.opensearch.action.admin.indices.alias.get.GetAliasesRequest;
import org.opensearch.client.RequestOptions;
import org.opensearch.client.RestHighLevelClient;
import org.opensearch.client.indices.GetIndexRequest;
import org.opensearch.client.indices.IndexTemplatesExistRequest;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * What the program sets up in OpenSearch at start, and how its health reports the cluster.
 */
class SearchStartupTest extends IntegrationTest {

    @Autowired
    private RestHighLevelClient opensearch;

    @Test
    void startCreatesEachRepositoryIndexAndTheTemplatesWithTheIssueAlias() throws IOException {
        // Each name is checked on its own and labelled, so a failure names the missing index.
        for (String index : List.of("wiki", "bbs", "blog", "holiday", "indexstatus", "newsletter", "clientcase",
                "poc", "serverinfo", "fluentd", "jiraissue")) {
            assertThat(opensearch.indices().exists(new GetIndexRequest(index), RequestOptions.DEFAULT)).as(index).isTrue();
        }
        assertThat(opensearch.indices().existsTemplate(
                new IndexTemplatesExistRequest("wiki-template", "jiraissue-template"), RequestOptions.DEFAULT)).isTrue();

        // The jiraissue alias must point at the index named after today's date.
        String today = "jiraissue-" + LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE);
        assertThat(opensearch.indices().getAlias(new GetAliasesRequest("jiraissue"), RequestOptions.DEFAULT)
                .getAliases()).containsKey(today);
    }

    @Test
    void healthReportsTheOpenSearchCluster() throws IOException {
        // Read straight from the cluster, so the health details are compared with live values and
        // not with fixed ones.
        ClusterHealthResponse cluster = opensearch.cluster().health(new ClusterHealthRequest(), RequestOptions.DEFAULT);

        // The inherited HTTP test client calls the health route, whose custom component must agree
        // on cluster name and node count.
        client.get().uri("/actuator/health").exchange()
                .expectStatus().isOk()
                .expectBody()
                .jsonPath("$.components.customElasticsearch.status").isEqualTo("UP")
                .jsonPath("$.components.customElasticsearch.details.cluster_name").isEqualTo(cluster.getClusterName())
                .jsonPath("$.components.customElasticsearch.details.number_of_nodes").isEqualTo(cluster.getNumberOfNodes());
    }
}
