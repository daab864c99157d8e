/*
 * Publishes one request to the configured Kafka topic without blocking a thread and reports the
 * outcome as a JSON-ready map. publishToKafka wraps the arguments in a ReqAddKafkaMessage,
 * serializes it with the injected ObjectMapper and sends it through KafkaTemplate keyed by table
 * name. The Mono is then completed from the send future's callback. Every failure caught here is
 * delivered as a success signal carrying a map from createErrorResponse, so callers read the
 * outcome from the map's status field rather than from an error signal.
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

@Service
public class ReqAddProxyServiceImplAsync implements ReqAddProxyServiceAsync {

    private static final Logger log = LoggerFactory.getLogger(ReqAddProxyServiceImplAsync.class);
    private final ObjectMapper objectMapper;
    private final KafkaTemplate<String, String> kafkaTemplate;

    /**
     * Spring fills this field from the spring.kafka.topic.reqadd property after construction.
     * Every operation type is published to this one topic.
     */
    @Value("${spring.kafka.topic.reqadd}")
    private String reqAddTopic;

    @Override
    public Mono<Map<String, Object>> publishToKafka(String operation, String method, String changeReqTableName, String payload) {
        // The id is generated once per publishToKafka call, not per subscription. Subscribing
        // twice to the returned Mono would therefore send two messages that share this id.
        String requestId = UUID.randomUUID().toString();

        // The sink body runs only when the returned Mono is subscribed, so nothing is built or
        // sent until then.
        return Mono.create(sink -> {
            try {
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

                // Send to Kafka (async)
                CompletableFuture<SendResult<String, String>> future = kafkaTemplate.send(
                        reqAddTopic,
                        changeReqTableName,
                        messageJson
                );

                // The record key passed to send is changeReqTableName, so with Kafka's default
                // partitioner all messages for one table go to the same partition in order. This
                // callback runs when the broker acknowledges the record or the send fails, and it
                // completes the sink. As a result, the response waits for the acknowledgment
                // without any thread blocking on the future.
                future.whenComplete((result, ex) -> {
                    if (ex == null) {
                        log.info("📤 Kafka Message Published | Topic: {}, Operation: {}, Table: {}, Partition: {}, Offset: {}, RequestId: {}",
                                reqAddTopic, operation, changeReqTableName,
                                result.getRecordMetadata().partition(),
                                result.getRecordMetadata().offset(),
                                requestId);

                        // Success response
                        Map<String, Object> response = new HashMap<>();
                        response.put("status", "ACCEPTED");
                        response.put("message", "Request queued for processing");
                        response.put("requestId", requestId);
                        response.put("operation", operation);
                        response.put("table", changeReqTableName);
                        // This value is read again here, so it can be later than the timestamp
                        // stored inside the published message.
                        response.put("timestamp", System.currentTimeMillis());
                        // Partition and offset appear only on success and let a caller locate the
                        // published record.
                        response.put("kafka", Map.of(
                                "partition", result.getRecordMetadata().partition(),
                                "offset", result.getRecordMetadata().offset()
                        ));

                        sink.success(response);
                    } else {
                        log.error("❌ Kafka Publish Failed | RequestId: {}, Operation: {}, Table: {}, Error: {}",
                                requestId, operation, changeReqTableName, ex.getMessage(), ex);

                        // A send failure is reported as a normal value with code 500 rather than
                        // through sink.error. The failure status therefore lives only in the map
                        // body.
                        sink.success(createErrorResponse(
                                HttpStatus.INTERNAL_SERVER_ERROR,
                                "Failed to queue request: " + ex.getMessage(),
                                requestId
                        ));
                    }
                });

            } catch (JsonProcessingException e) {
                log.error("❌ JSON Serialization Failed | RequestId: {}, Error: {}", requestId, e.getMessage());

                // A failure to serialize the wrapper message is mapped to code 400 with a fixed
                // message that does not include the exception text.
                sink.success(createErrorResponse(
                        HttpStatus.BAD_REQUEST,
                        "Invalid JSON payload",
                        requestId
                ));

            } catch (Exception e) {
                log.error("❌ Unexpected Error | RequestId: {}, Error: {}", requestId, e.getMessage(), e);

                // Catches any other exception thrown synchronously inside the try block, for
                // example by kafkaTemplate.send before it returns a future.
                sink.success(createErrorResponse(
                        HttpStatus.INTERNAL_SERVER_ERROR,
                        "Internal server error: " + e.getMessage(),
                        requestId
                ));
            }
        });
    }

    /**
     * Builds the error body with the enum name under status and its numeric value under code. For
     * example, INTERNAL_SERVER_ERROR yields "INTERNAL_SERVER_ERROR" and 500, and BAD_REQUEST
     * yields "BAD_REQUEST" and 400.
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
     * The mapper and template come through the constructor, while reqAddTopic is the only field
     * set by field injection.
     */
    public ReqAddProxyServiceImplAsync(final ObjectMapper objectMapper, final KafkaTemplate<String, String> kafkaTemplate) {
        this.objectMapper = objectMapper;
        this.kafkaTemplate = kafkaTemplate;
    }
}
