/*
 * Pairs a requirement link id with a document count; both are boxed Long and may be null.
 */
package com.jaltanex.api.requirement.reqadd_state_pure.model.vo;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
public class ReqProgressVO {
    /**
     * Sets the JSON property name for this field to creqLink.
     */
    @JsonProperty("creqLink")
    Long cReqLink;
    Long docCount;
}
