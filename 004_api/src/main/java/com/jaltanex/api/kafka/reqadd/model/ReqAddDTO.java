package com.jaltanex.api.kafka.reqadd.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * A requirement tree node as ReqAddService publishes it: the tree base fields.
 */
@Getter
@Setter
@NoArgsConstructor
@SuperBuilder
public class ReqAddDTO extends TreeBaseDTO {
}
