/*
 * Publishes requirement change messages to the Kafka topic REQADD. Each of create, update and
 * delete first makes sure the topic exists through the AdminClient, then sends the payload. The
 * AdminClient step lists the topics and, if REQADD is absent, creates it with one partition and
 * replication factor one. The message key combines the table name, an operation label and a fresh
 * random UUID. create serializes a ReqAddDTO and logs the send outcome asynchronously, while
 * update and delete send a raw string and return true without waiting. read returns an empty list.
 */
package com.jaltanex.api.kafka.reqadd.service;

import com.jaltanex.api.kafka.reqadd.model.ReqAddDTO;
import com.jaltanex.api.kafka.reqadd.model.ReqAddResponseVO;
import com.jaltanex.api.util.redisrepo.CustomRedisTemplate;
import com.jaltanex.util.DataSerializer;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.apache.kafka.clients.admin.AdminClient;
import org.apache.kafka.clients.admin.NewTopic;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.support.SendResult;
import org.springframework.stereotype.Service;

@Service
public class ReqAddService {
    private static final Logger log = LoggerFactory.getLogger(ReqAddService.class);
    private static final String ALM_ISSUE_TOPIC = "REQADD";
    /**
     * Keys look like requirement:<table>:<operation>:<uuid>; for example, table reqs with UPDATE
     * gives requirement:reqs:UPDATE:<uuid>.
     */
    private static final String REQUIREMENT_KEY_FORMAT = "requirement:%s:%s:%s";

    private final KafkaTemplate<String, String> kafkaTemplate;
    private final AdminClient adminClient;

    public ReqAddService(
            @Qualifier("customRedisTemplateImpl") CustomRedisTemplate customRedisTemplate,
            KafkaTemplate<String, String> kafkaTemplate,
            AdminClient adminClient) {
        this.kafkaTemplate = kafkaTemplate;
        this.adminClient = adminClient;
    }

    private String generateRequirementKey(String tableName, String type, String uuid) {
        return String.format(REQUIREMENT_KEY_FORMAT, tableName, type, uuid);
    }

    public List<ReqAddResponseVO> read() {
        log.info("Reading requirements");
        List<ReqAddResponseVO> responses = new ArrayList<>();
        return responses;
    }

    public void create(String tableName, ReqAddDTO reqAddDTO) {
        hasTopic();

        // A new UUID on each call means no two messages share a key, even for the same table and
        // operation.
        String uuid = UUID.randomUUID().toString();

        String requirementKey = generateRequirementKey(tableName, "CREATE", uuid);

        String jsonString = DataSerializer.serialize(reqAddDTO);

        Map<String, String> value = new HashMap<>();
        value.put("payload", jsonString);
        value.put("status", "READY");
        value.put("createdAt", Instant.now().toString());

        // send returns at once; the callback runs when the broker acknowledges or the send fails,
        // so create never reports a failure to its caller.
        CompletableFuture<SendResult<String, String>> future = kafkaTemplate.send("REQADD", requirementKey, jsonString);
        future.whenComplete((result, ex) -> {
            if (ex == null) {
                log.info("Successfully sent message");
            } else {
                log.error("Failed to send message", ex);
            }
        });
    }

    public boolean update(String tableName, String payload) {
        hasTopic();

        String uuid = UUID.randomUUID().toString();
        String requirementKey = generateRequirementKey(tableName, "UPDATE", uuid);
        // The returned future is not awaited, so true comes back before the send completes,
        // whatever its outcome.
        kafkaTemplate.send("REQADD", requirementKey, payload);
        return true;
    }

    public boolean delete(String tableName, String payload) {
        hasTopic();

        String uuid = UUID.randomUUID().toString();
        String requirementKey = generateRequirementKey(tableName, "DELETE", uuid);
        kafkaTemplate.send("REQADD", requirementKey, payload);
        return true;
    }

    // Kafka-related: Checks if the topic exists, creates it if not
    private void hasTopic() {
        // This runs before every publish, so each create, update or delete costs a listTopics
        // round trip; a failed check reads as "absent" and leads to a creation attempt.
        if (!topicExists(ALM_ISSUE_TOPIC)) {
            createTopic(ALM_ISSUE_TOPIC);
            log.info("Created new topic: {}", ALM_ISSUE_TOPIC);
        }
    }

    private boolean topicExists(String topicName) {
        try {
            // get() blocks until the topic names arrive; any failure is logged and turned into
            // false rather than thrown.
            Set<String> topics = adminClient.listTopics().names().get();
            return topics.contains(topicName);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt(); // Restore interrupt status
            log.error("Thread interrupted while checking topic existence: {}", topicName, e);
            return false;
        } catch (Exception e) {
            log.error("Failed to check topic existence: {}", topicName, e);
            return false;
        }
    }

    private void createTopic(String topicName) {
        try {
            NewTopic newTopic = new NewTopic(topicName, 1, (short) 1);
            // If the topic already exists, for example because it was created between the check
            // and this call, createTopics fails and the exception is only logged, so publishing
            // continues.
            adminClient.createTopics(Collections.singleton(newTopic)).all().get();

        } catch (InterruptedException e) {
            Thread.currentThread().interrupt(); // Restore interrupt status
            log.error("Thread interrupted while creating topic: {}", topicName, e);
        } catch (Exception e) {
            log.error("Failed to create topic: {}", topicName, e);
        }
    }
}
