package com.jaltanex.api.analysis.time.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * How many update events one issue key had.
 */
@Getter
@Builder
@AllArgsConstructor
public class IssueKeyUpdateCountVO {
    private String key;
    private long updateCount;

    public void addUpdateCount(long count) {
        this.updateCount += count;
    }
}
