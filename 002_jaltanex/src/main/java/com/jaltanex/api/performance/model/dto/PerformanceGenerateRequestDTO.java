/*
 * Request body for both performance endpoints: the same three filter fields as the aggregation
 * request plus a free-text message, filled by JSON binding or the builder.
 */
package com.jaltanex.api.performance.model.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter @NoArgsConstructor @AllArgsConstructor
@Builder
public class PerformanceGenerateRequestDTO {

    private Long pdServiceId;
    private List<Long> pdServiceVersions;
    private String assigneeId;
    private String message;

}
