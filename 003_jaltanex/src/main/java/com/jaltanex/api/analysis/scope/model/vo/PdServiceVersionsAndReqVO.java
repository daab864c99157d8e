/*
 * Holds one row tying a service id and version id to a string requirement id, with a linked id, a
 * related issue count and an issue type; Lombok supplies getters, a builder and both constructors,
 * but no setters.
 */
package com.jaltanex.api.analysis.scope.model.vo;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class PdServiceVersionsAndReqVO {
    Long pdServiceId;
    Long pdServiceVersionId;
    String reqId;
    String recentId;
    // e-CReq 이슈
    @JsonProperty("creqLink")
    Long cReqLink;

    /**
     * Boxed Long, so it stays null rather than 0 when the builder leaves it unset.
     */
    Long relatedIssueCount;

    String issueType;
}
