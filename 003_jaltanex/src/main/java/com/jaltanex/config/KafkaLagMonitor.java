/*
 * Measures how far a Kafka consumer group trails the end of a topic, using an optional AdminClient
 * bean and a group id from configuration. getCurrentOffsets keeps the group's committed offsets
 * for the topic, and getEndOffsets asks the latest offset of each of its partitions. Each
 * partition's lag is the end offset minus the committed one. getConsumerLag sums these,
 * getDetailedLag keys them by partition number, and getConsumerStatus combines both with a coarse
 * lag label. Each public method catches its exceptions and reports failure through return values
 * and logs.
 */
package com.jaltanex.config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.apache.kafka.clients.admin.AdminClient;
import org.apache.kafka.clients.admin.ListConsumerGroupOffsetsResult;
import org.apache.kafka.clients.admin.ListOffsetsResult;
import org.apache.kafka.clients.admin.OffsetSpec;
import org.apache.kafka.clients.admin.TopicDescription;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.TopicPartitionInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class KafkaLagMonitor {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Optional, so the component starts without an AdminClient bean; the lag methods check for
     * null and return a fallback instead of querying.
     */
    @Autowired(required = false)
    private AdminClient kafkaAdminClient;

    /**
     * Defaults to requirement-consumer-group; it selects whose committed offsets are read.
     */
    @Value("${spring.kafka.consumer.group-id:requirement-consumer-group}")
    private String groupId;

    /**
     * 특정 토픽의 컨슈머 Lag를 조회합니다.
     * 
     * @param topic 토픽 이름
     * @return Lag 값 (메시지 개수)
     */
    public long getConsumerLag(String topic) {
        if (kafkaAdminClient == null) {
            logger.warn("AdminClient is not available. Cannot get consumer lag.");
            // -1 marks an unavailable result, distinct from a real lag of 0.
            return -1;
        }

        try {
            logger.debug("Getting consumer lag for topic: {} with group: {}", topic, groupId);

            // 1. 컨슈머 그룹의 현재 오프셋 조회
            Map<TopicPartition, Long> currentOffsets = getCurrentOffsets(topic);

            // Returns 0 without querying end offsets when the group has committed nothing for this
            // topic.
            if (currentOffsets.isEmpty()) {
                logger.warn("No consumer offsets found for topic: {} in group: {}", topic, groupId);
                return 0;
            }

            // 2. 토픽의 마지막 오프셋 조회
            Map<TopicPartition, Long> endOffsets = getEndOffsets(topic);

            // 3. Lag 계산
            long totalLag = 0;
            // Iterating end offsets covers every partition of the topic, and a partition with no
            // committed offset counts from 0. For example, end offsets 150 and 40 with only the
            // first committed at 120 give 30 + 40 = 70.
            for (Map.Entry<TopicPartition, Long> entry : endOffsets.entrySet()) {
                TopicPartition tp = entry.getKey();
                long endOffset = entry.getValue();
                long currentOffset = currentOffsets.getOrDefault(tp, 0L);
                long lag = endOffset - currentOffset;

                totalLag += lag;

                logger.debug("[{}] Partition {}: Current={}, End={}, Lag={}",
                    topic, tp.partition(), currentOffset, endOffset, lag);
            }

            logger.info("Topic [{}] Total Lag: {} messages", topic, totalLag);
            return totalLag;

        } catch (Exception e) {
            // Broker, timeout or interruption errors from either query end here and yield -1.
            logger.error("Error getting consumer lag for topic: {}", topic, e);
            return -1;
        }
    }

    /**
     * 컨슈머 그룹의 현재 오프셋을 조회합니다.
     */
    private Map<TopicPartition, Long> getCurrentOffsets(String topic)
            throws ExecutionException, InterruptedException {

        // One request returns the group's committed offsets for all its topics; the loop below
        // keeps only this topic's partitions.
        ListConsumerGroupOffsetsResult result =
            kafkaAdminClient.listConsumerGroupOffsets(groupId);

        Map<TopicPartition, OffsetAndMetadata> offsets = result.partitionsToOffsetAndMetadata().get();

        // 해당 토픽의 파티션만 필터링
        Map<TopicPartition, Long> currentOffsets = new HashMap<>();
        for (Map.Entry<TopicPartition, OffsetAndMetadata> entry : offsets.entrySet()) {
            if (entry.getKey().topic().equals(topic)) {
                currentOffsets.put(entry.getKey(), entry.getValue().offset());
            }
        }

        return currentOffsets;
    }

    /**
     * 토픽의 마지막 오프셋을 조회합니다.
     */
    private Map<TopicPartition, Long> getEndOffsets(String topic)
            throws ExecutionException, InterruptedException {

        // 토픽 정보 조회
        Map<String, TopicDescription> topicDescription =
            kafkaAdminClient.describeTopics(Collections.singleton(topic)).all().get();

        // 각 파티션의 마지막 오프셋 조회
        Map<TopicPartition, Long> endOffsets = new HashMap<>();

        // The topic is described first to learn its partition numbers; an unknown topic makes the
        // describe call fail before this loop.
        for (TopicPartitionInfo partitionInfo : topicDescription.get(topic).partitions()) {
            TopicPartition tp = new TopicPartition(topic, partitionInfo.partition());

            // Latest offset 조회
            Map<TopicPartition, OffsetSpec> requestMap =
                Collections.singletonMap(tp, OffsetSpec.latest());

            // Sends one latest-offset request per partition and waits for each, so round trips
            // grow with the partition count.
            ListOffsetsResult listOffsetsResult = kafkaAdminClient.listOffsets(requestMap);
            long endOffset = listOffsetsResult.all().get().get(tp).offset();

            endOffsets.put(tp, endOffset);
        }

        return endOffsets;
    }

    /**
     * 특정 토픽의 파티션별 Lag를 상세히 조회합니다.
     * 
     * @param topic 토픽 이름
     * @return 파티션별 Lag 맵
     */
    public Map<Integer, Long> getDetailedLag(String topic) {
        // Created up front, so a missing client or a failed query returns an empty map rather than
        // null.
        Map<Integer, Long> partitionLags = new HashMap<>();

        if (kafkaAdminClient == null) {
            logger.warn("AdminClient is not available");
            return partitionLags;
        }

        try {
            // Both maps are fetched before any entry is added, so a failure in either leaves the
            // result empty.
            Map<TopicPartition, Long> currentOffsets = getCurrentOffsets(topic);
            Map<TopicPartition, Long> endOffsets = getEndOffsets(topic);

            for (Map.Entry<TopicPartition, Long> entry : endOffsets.entrySet()) {
                TopicPartition tp = entry.getKey();
                long endOffset = entry.getValue();
                long currentOffset = currentOffsets.getOrDefault(tp, 0L);
                long lag = endOffset - currentOffset;

                partitionLags.put(tp.partition(), lag);

                logger.debug("Partition {} - Lag: {}", tp.partition(), lag);
            }

        } catch (Exception e) {
            logger.error("Error getting detailed lag for topic: {}", topic, e);
        }

        return partitionLags;
    }

    /**
     * 컨슈머 그룹의 전체 상태 정보를 조회합니다.
     */
    public Map<String, Object> getConsumerStatus(String topic) {
        Map<String, Object> status = new HashMap<>();

        try {
            // Each call queries the cluster separately, so the total and per-partition figures are
            // not one snapshot. With nothing committed, the total is 0 while the partition map
            // still shows the end offsets as lag.
            long totalLag = getConsumerLag(topic);
            Map<Integer, Long> detailedLag = getDetailedLag(topic);

            status.put("topic", topic);
            status.put("groupId", groupId);
            status.put("totalLag", totalLag);
            // Counts partitions with a computed lag, which is 0 when the detailed query failed or
            // the client is absent.
            status.put("partitionCount", detailedLag.size());
            status.put("partitionLags", detailedLag);
            status.put("timestamp", System.currentTimeMillis());

            // Lag 상태 판단
            String lagStatus;
            // -1 is UNKNOWN, 0 is NO_LAG, below 100 LOW, below 1000 MEDIUM, otherwise HIGH. For
            // example, 250 is MEDIUM.
            if (totalLag < 0) {
                lagStatus = "UNKNOWN";
            } else if (totalLag == 0) {
                lagStatus = "NO_LAG";
            } else if (totalLag < 100) {
                lagStatus = "LOW";
            } else if (totalLag < 1000) {
                lagStatus = "MEDIUM";
            } else {
                lagStatus = "HIGH";
            }
            status.put("lagStatus", lagStatus);

        } catch (Exception e) {
            logger.error("Error getting consumer status for topic: {}", topic, e);
            status.put("error", e.getMessage());
        }

        return status;
    }
}
