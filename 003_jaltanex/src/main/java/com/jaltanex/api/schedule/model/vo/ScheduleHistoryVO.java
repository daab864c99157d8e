/*
 * Holds one run-history record, with its times and elapsed time kept as strings.
 */
package com.jaltanex.api.schedule.model.vo;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * There are no setters, so values arrive through the all-args constructor in declared field order.
 */
@AllArgsConstructor
@NoArgsConstructor
public class ScheduleHistoryVO {
    @Getter
    String threadName;
    @Getter
    String scheduleName;
    @Getter
    String startedAt;
    @Getter
    String finishedAt;
    @Getter
    String elapsedTime;
}
