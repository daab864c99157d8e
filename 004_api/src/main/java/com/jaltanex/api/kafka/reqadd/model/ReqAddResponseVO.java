package com.jaltanex.api.kafka.reqadd.model;

/**
 * An entry of ReqAddService.read().
 */
public class ReqAddResponseVO {
}
