package com.jaltanex.api.kafka.reqadd.service;

import java.util.Map;

import reactor.core.publisher.Mono;

/**
 * The shown implementation never signals an error and returns an error map instead.
 */
public interface ReqAddProxyServiceAsync {
    /**
     * Publishes a message to the Kafka topic
     */
    public Mono<Map<String, Object>> publishToKafka(String operation, String method, String changeReqTableName, String payload);
}
