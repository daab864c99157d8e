/*
 * Sends one request through each of the ten reqAdd routes, sync and async, using a single random
 * table name. From each answer it records the requestId together with the operation, method and
 * payload that route should write. A fresh consumer group then reads the reqadd topic from the
 * earliest offset and keeps only records keyed by that table. Those messages must match what was
 * sent one for one. A second test checks that a sync route given no body answers 200 with an empty
 * body. Each request obtains its own session through SignIn.session.
 */
package com.jaltanex.api.kafka.reqadd;

import static org.assertj.core.api.Assertions.assertThat;

import com.jaltanex.IntegrationTest;
import com.jaltanex.api.SignIn;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.Test;
import org.keycloak.admin.client.Keycloak;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.kafka.KafkaProperties;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;

class ReqAddProxyTest extends IntegrationTest {

    @Autowired
    private KafkaProperties kafkaProperties;
    @Autowired
    private ObjectMapper objectMapper;
    @Value("${spring.kafka.topic.reqadd}")
    private String topic;
    @Autowired
    private Keycloak keycloak;
    @Value("${keycloak.realm}")
    private String realm;

    /** route, HTTP method, operation, method written into the message */
    private static final List<String[]> ROUTES = List.of(
            new String[]{"sync/{t}/addNode.do", "POST", "ADD_NODE", "POST"},
            new String[]{"sync/{t}/updateNode.do", "POST", "UPDATE_NODE", "PUT"},
            new String[]{"sync/{t}/removeNode.do", "DELETE", "REMOVE_NODE", "DELETE"},
            new String[]{"sync/{t}/moveNode.do", "POST", "MOVE_NODE", "PUT"},
            new String[]{"sync/{t}/updateDataBase.do", "POST", "UPDATE_DATABASE", "PUT"},
            new String[]{"sync/{t}/updateDate.do", "POST", "UPDATE_DATE", "PUT"},
            new String[]{"async/{t}/addNode.do", "POST", "ADD_NODE", "POST"},
            new String[]{"async/{t}/updateNode.do", "POST", "UPDATE_NODE", "POST"},
            new String[]{"async/{t}/removeNode.do", "DELETE", "REMOVE_NODE", "DELETE"},
            new String[]{"async/{t}/moveNode.do", "POST", "MOVE_NODE", "POST"});

    @Test
    void eachRoutePutsItsMessageOnTheTopic() throws Exception {
        // The random table name fills the {t} placeholder, acts as the record key the consumer
        // filters on, and names the consumer group.
        String table = "T_REQADD_" + UUID.randomUUID().toString().replace("-", "");
        Map<String, String[]> sent = new HashMap<>();
        for (String[] route : ROUTES) {
            // The payload carries the route in c_title, so each message's payload differs and a
            // mixed-up mapping fails the payload comparison.
            String payload = "{\"c_title\":\"" + route[0] + "\"}";
            JsonNode answer = objectMapper.readTree(client.method(HttpMethod.valueOf(route[1]))
                    .uri("/auth-user/api/arms/reqAdd/" + route[0], table)
                    .cookie("SESSION", SignIn.session(client, keycloak, realm))
                    .contentType(MediaType.APPLICATION_JSON).bodyValue(payload)
                    .exchange().expectStatus().isOk().expectBody().returnResult().getResponseBody());
            assertThat(answer.path("status").asText()).as(route[0]).isEqualTo("ACCEPTED");
            // Only async answers carry a kafka offset, and sync answers must not carry one.
            assertThat(answer.path("kafka").has("offset")).isEqualTo(route[0].startsWith("async"));
            // Answers are keyed by requestId, which is later matched against the requestId inside
            // each Kafka message.
            sent.put(answer.path("requestId").asText(), new String[]{route[2], route[3], payload});
        }

        // The consumer starts from the application's own consumer properties, so it reaches the
        // same broker the program writes to.
        Map<String, Object> config = kafkaProperties.buildConsumerProperties(null);
        config.put(ConsumerConfig.GROUP_ID_CONFIG, "test-" + table);
        // A new group with earliest reset reads the messages produced before the consumer
        // subscribed. Without it, the consumer would start at the latest offset and see none of
        // them.
        config.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
        Map<String, JsonNode> read = new HashMap<>();
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(config, new StringDeserializer(), new StringDeserializer())) {
            consumer.subscribe(List.of(topic));
            long deadline = System.currentTimeMillis() + 60_000;
            // Polling stops once every sent requestId has been read or after 60 seconds, whichever
            // comes first.
            while (read.size() < sent.size() && System.currentTimeMillis() < deadline) {
                for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofSeconds(1))) {
                    // The topic can hold records from other runs and tests, so only records keyed
                    // by this table are kept.
                    if (table.equals(record.key())) {
                        JsonNode message = objectMapper.readTree(record.value());
                        read.put(message.path("requestId").asText(), message);
                    }
                }
            }
        }
        // Equal key sets mean no message is missing and none is extra. A message for an unknown
        // requestId would fail here before the per-field checks.
        assertThat(read.keySet()).isEqualTo(sent.keySet());
        read.forEach((requestId, message) -> {
            String[] expected = sent.get(requestId);
            assertThat(message.path("operation").asText()).isEqualTo(expected[0]);
            assertThat(message.path("method").asText()).isEqualTo(expected[1]);
            assertThat(message.path("payload").asText()).isEqualTo(expected[2]);
            assertThat(message.path("changeReqTableName").asText()).isEqualTo(table);
            assertThat(message.path("timestamp").asLong()).isPositive();
        });
    }

    @Test
    void syncRouteWithoutBodyAnswersEmpty() {
        client.post().uri("/auth-user/api/arms/reqAdd/sync/T_EMPTY/addNode.do")
                .cookie("SESSION", SignIn.session(client, keycloak, realm))
                .exchange().expectStatus().isOk().expectBody().isEmpty();
    }
}
