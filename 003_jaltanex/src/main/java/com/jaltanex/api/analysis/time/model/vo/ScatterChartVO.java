/*
 * Scatter point for one date, holding a requirement count and a relation-issue count.
 */
package com.jaltanex.api.analysis.time.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ScatterChartVO {
    @Builder.Default
    private String date = "";
    @Builder.Default
    private long requirement = 0;
    @Builder.Default
    private long relationIssue = 0;

    /**
     * Adds to the count rather than replacing it, so adding 2 and then 3 to 0 gives 5;
     * addRelationIssue works the same way.
     */
    public void addRequirement(long count) {
        this.requirement += count;
    }

    public void addRelationIssue(long count) {
        this.relationIssue += count;
    }
}
