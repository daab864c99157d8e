package com.jaltanex.config;

import org.springframework.ai.vectorstore.opensearch.OpenSearchVectorStore;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Keeps the OpenSearch vector store's similarity scores on the 0..1 scale the thresholds in the code
 * (0.5, 0.7, 0.73) are written for. OpenSearch's k-NN script scores cosine as (1 + cos) / 2 on indices
 * made by 2.19 or later, and Spring AI halves the scores of the space named "cosinesimil" once more,
 * so no document could score above 0.5. k-NN reads the space name without regard to case, so the same
 * cosine space under the name "COSINESIMIL" is scored once, as (1 + cos) / 2.
 */
@Configuration
public class VectorStoreScoreConfig {

    @Bean
    static BeanPostProcessor openSearchCosineScore() {
        return new BeanPostProcessor() {
            @Override
            public Object postProcessBeforeInitialization(Object bean, String beanName) {
                return bean instanceof OpenSearchVectorStore store ? store.withSimilarityFunction("COSINESIMIL") : bean;
            }
        };
    }
}
