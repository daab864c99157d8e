/*
 * Per-date summary of requirement and relation-issue totals, each with a per-status breakdown
 * list; there are no setters.
 */
package com.jaltanex.api.analysis.time.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;

@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class AlmIssueStatVO {
    @Builder.Default
    private String date = "";
    @Builder.Default
    private long totalRequirements = 0;
    /**
     * The builder default is an empty list, so an unset breakdown is not null after building; the
     * all-args constructor stores values as given.
     */
    @Builder.Default
    private List<StatusCountVO> requirementStatuses = new ArrayList<>();
    @Builder.Default
    private long totalRelationIssues = 0;
    @Builder.Default
    private List<StatusCountVO> relationIssueStatuses = new ArrayList<>();
}
