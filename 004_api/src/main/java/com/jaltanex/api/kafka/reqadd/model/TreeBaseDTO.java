/*
 * Abstract base with c_id, ref, c_position, c_title, c_type, copy and multiCounter fields; Lombok
 * generates accessors, toString, both constructors and a builder that subclasses extend.
 */
package com.jaltanex.api.kafka.reqadd.model;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
@SuperBuilder
public abstract class TreeBaseDTO {

    /**
     * c_id and c_position are boxed and may be null, while ref, copy and multiCounter are
     * primitives defaulting to 0.
     */
    private Long c_id;
    private long ref;
    private Long c_position;
    private String c_title;
    private String c_type;
    private long copy;
    private long multiCounter;

}
