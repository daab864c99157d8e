/*
 * Publishes one request to the configured Kafka topic and waits for the broker's acknowledgment
 * before answering, reporting the result as a JSON-ready map. publishToKafka builds and serializes
 * a ReqAddKafkaMessage, sends it keyed by table name, and blocks on the send future inside
 * Mono.fromCallable. subscribeOn moves that blocking work onto Reactor's bounded elastic
 * scheduler. Two onErrorResume stages turn any Exception into an error map, so callers receive a
 * value instead of an error signal.
 */
package com.jaltanex.api.kafka.reqadd.service;

import com.jaltanex.api.kafka.reqadd.model.ReqAddKafkaMessage;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.support.SendResult;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;

@Service
public class ReqAddProxyServiceImplSync implements ReqAddProxyServiceSync {

    private static final Logger log = LoggerFactory.getLogger(ReqAddProxyServiceImplSync.class);
    private final ObjectMapper objectMapper;
    private final KafkaTemplate<String, String> kafkaTemplate;

    @Value("${spring.kafka.topic.reqadd}")
    private String reqAddTopic;

    @Override
    public Mono<Map<String, Object>> publishToKafka(
            String operation,
            String method,
            String changeReqTableName,
            String payload) {

        // The id is created when publishToKafka is called, not on subscription, so every
        // subscription to the returned Mono reuses it.
        String requestId = UUID.randomUUID().toString();

        // fromCallable defers all the work below until subscription. Any checked exception thrown
        // inside becomes an error signal, which the onErrorResume stages then handle.
        return Mono.fromCallable(() -> {
                    // Build Kafka message
                    ReqAddKafkaMessage message = ReqAddKafkaMessage.builder()
                            .operation(operation)
                            .method(method)
                            .changeReqTableName(changeReqTableName)
                            .payload(payload)
                            .timestamp(System.currentTimeMillis())
                            .requestId(requestId)
                            .build();

                    // Serialize to JSON
                    String messageJson = objectMapper.writeValueAsString(message);

                    // Send to Kafka
                    CompletableFuture<SendResult<String, String>> future =
                            kafkaTemplate.send(reqAddTopic, changeReqTableName, messageJson);

                    // Wait for Kafka acknowledgment
                    SendResult<String, String> result = future.get();

                    // This line runs only after future.get() has returned, meaning the broker
                    // acknowledged the record, so the logged partition and offset are final.
                    log.info("📤 Kafka Message Published | Topic: {}, Operation: {}, Table: {}, Partition: {}, Offset: {}, RequestId: {}",
                            reqAddTopic, operation, changeReqTableName,
                            result.getRecordMetadata().partition(),
                            result.getRecordMetadata().offset(),
                            requestId);

                    // Success response
                    Map<String, Object> response = new HashMap<>();
                    // Unlike the async service, this map leaves out the Kafka partition and
                    // offset, which are only logged above.
                    response.put("status", "ACCEPTED");
                    response.put("message", "Request queued for processing");
                    response.put("requestId", requestId);
                    response.put("operation", operation);
                    response.put("table", changeReqTableName);
                    response.put("timestamp", System.currentTimeMillis());

                    return response;

                }).subscribeOn(Schedulers.boundedElastic()) // 🔥 Move blocking call to a safe thread pool

                .onErrorResume(JsonProcessingException.class, e -> {
                    // This handler must come first because JsonProcessingException is also an
                    // Exception. If the two stages were swapped, the 400 mapping would never be
                    // reached.
                    log.error("❌ JSON Serialization Failed | RequestId: {}, Error: {}", requestId, e.getMessage());
                    return Mono.just(createErrorResponse(HttpStatus.BAD_REQUEST, "Invalid JSON payload", requestId));
                })
                .onErrorResume(Exception.class, e -> {
                    // Handles every remaining Exception, including send failures, which
                    // future.get() wraps in an ExecutionException. The message text here therefore
                    // comes from that wrapper, and an InterruptedException from the wait also ends
                    // up in this handler.
                    log.error("❌ Kafka Publish Failed | RequestId: {}, Operation: {}, Table: {}, Error: {}",
                            requestId, operation, changeReqTableName, e.getMessage(), e);
                    return Mono.just(createErrorResponse(HttpStatus.INTERNAL_SERVER_ERROR,
                            "Failed to queue request: " + e.getMessage(), requestId));
                });
    }

    /**
     * Produces the same error shape as the async service, pairing the status name with its numeric
     * code, for example "BAD_REQUEST" with 400.
     */
    private Map<String, Object> createErrorResponse(HttpStatus status, String message, String requestId) {
        Map<String, Object> error = new HashMap<>();
        error.put("status", status.name());
        error.put("code", status.value());
        error.put("message", message);
        error.put("requestId", requestId);
        error.put("timestamp", System.currentTimeMillis());
        return error;
    }

    /**
     * The mapper and template are injected here, while Spring sets reqAddTopic separately through
     * field injection.
     */
    public ReqAddProxyServiceImplSync(final ObjectMapper objectMapper, final KafkaTemplate<String, String> kafkaTemplate) {
        this.objectMapper = objectMapper;
        this.kafkaTemplate = kafkaTemplate;
    }
}
