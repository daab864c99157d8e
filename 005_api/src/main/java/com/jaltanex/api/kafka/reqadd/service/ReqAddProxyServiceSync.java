package com.jaltanex.api.kafka.reqadd.service;

import java.util.Map;

import reactor.core.publisher.Mono;

/**
 * The shown implementation completes only after the broker acknowledges the record, and it returns
 * failures as an error map.
 */
public interface ReqAddProxyServiceSync {
    /**
     * Publishes a message to the Kafka topic
     */
    public Mono<Map<String, Object>> publishToKafka(String operation, String method, String changeReqTableName, String payload);
}
