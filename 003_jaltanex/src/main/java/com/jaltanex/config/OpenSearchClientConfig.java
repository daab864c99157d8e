package com.jaltanex.config;

import lombok.RequiredArgsConstructor;

import org.apache.http.HttpHost;
import org.opensearch.client.HttpAsyncResponseConsumerFactory;
import org.opensearch.client.RequestOptions;
import org.opensearch.client.RestClient;
import org.opensearch.client.RestHighLevelClient;
import org.opensearch.data.client.orhlc.AbstractOpenSearchConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The OpenSearch client of the search engine, at elasticsearch.url. The parent configuration adds
 * the converter, the mapping context and the OpenSearchRestTemplate as ElasticsearchOperations.
 */
@Configuration
@RequiredArgsConstructor
public class OpenSearchClientConfig extends AbstractOpenSearchConfiguration {

    /**
     * Response buffer of the backup and restore requests, which read large scroll pages.
     */
    private static final int LARGE_BUFFER_LIMIT_BYTES = 500 * 1024 * 1024;

    private final ElasticsearchProperties elasticsearchProperties;

    @Override
    @Bean(destroyMethod = "close")
    public RestHighLevelClient opensearchClient() {
        return new RestHighLevelClient(RestClient.builder(HttpHost.create(elasticsearchProperties.getUrl())));
    }

    @Bean
    public RequestOptions largeBufferRequestOptions() {
        RequestOptions.Builder builder = RequestOptions.DEFAULT.toBuilder();
        builder.setHttpAsyncResponseConsumerFactory(
                new HttpAsyncResponseConsumerFactory.HeapBufferedResponseConsumerFactory(LARGE_BUFFER_LIMIT_BYTES));
        return builder.build();
    }
}
