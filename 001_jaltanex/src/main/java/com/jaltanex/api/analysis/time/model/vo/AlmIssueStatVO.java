/*
 * Per-date counters for requirements and relation issues, each with a total and a list of status
 * counts; builder-made instances start at empty string, zero and empty lists.
 */
package com.jaltanex.api.analysis.time.model.vo;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class AlmIssueStatVO {
    @Builder.Default private String date = "";

    @Builder.Default private long totalRequirements = 0L;
    /**
     * The getter returns this list itself, so status counts can be appended in place.
     */
    @Builder.Default private List<StatusCountVO> requirementStatuses = new ArrayList<>();

    @Builder.Default private long totalRelationIssues = 0L;
    @Builder.Default private List<StatusCountVO> relationIssueStatuses = new ArrayList<>();

    /**
     * Adds to the total instead of replacing it: on a fresh builder-made instance, adding 3 and
     * then 2 gives 5.
     */
    public void addTotalRequirements(long count) {
        this.totalRequirements += count;
    }

    public void addTotalRelationIssues(long count) {
        this.totalRelationIssues += count;
    }
}
