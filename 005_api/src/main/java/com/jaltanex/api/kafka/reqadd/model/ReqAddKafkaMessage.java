package com.jaltanex.api.kafka.reqadd.model;

import lombok.Builder;
import lombok.Getter;

/**
 * The record value the reqAdd proxies publish (as JSON); payload is the request body as sent.
 */
@Getter
@Builder
public class ReqAddKafkaMessage {
    private String operation;
    private String method;
    private String changeReqTableName;
    private String payload;
    private long timestamp;
    private String requestId;
}
