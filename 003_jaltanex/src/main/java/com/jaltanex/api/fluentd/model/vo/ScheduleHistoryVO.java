/*
 * Getter-only copy of the schedule-run fields, filled once through the builder or all-args
 * constructor, with no setters.
 */
package com.jaltanex.api.fluentd.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ScheduleHistoryVO {

    String threadId;

    String threadName;

    String scheduleName;

    String startedAt;

    String finishedAt;

    String elapsedTime;
}
