/*
 * Groups issue entities under one product-service version key, exposed through getters only.
 */
package com.jaltanex.api.analysis.time.model.vo;

import com.jaltanex.api.issue.almapi.model.entity.AlmIssueEntity;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

import java.util.ArrayList;
import java.util.List;

@ToString
@AllArgsConstructor
@Builder
@Getter
public class AlmIssuesByVersionVO {
    /**
     * The builder uses 0L and an empty list when the version or issues are not set.
     */
    @Builder.Default
    private Long pdServiceVersion = 0L;
    @Builder.Default
    private List<AlmIssueEntity> issues = new ArrayList<>();
}
