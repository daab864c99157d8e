package com.jaltanex.config;

import org.apache.kafka.clients.admin.AdminClient;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.kafka.core.KafkaAdmin;

/**
 * The Kafka AdminClient that ReqAddService and KafkaLagMonitor use, on Boot's Kafka admin settings.
 */
@Configuration
public class KafkaAdminConfig {

    @Bean
    public AdminClient kafkaAdminClient(KafkaAdmin kafkaAdmin) {
        return AdminClient.create(kafkaAdmin.getConfigurationProperties());
    }
}
