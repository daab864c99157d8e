/*
 * Same six String fields as the history DTO, but Lombok generates no setters, so values come from
 * the builder or all-args constructor.
 */
package com.jaltanex.api.fluentd.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ScheduleHistoryVO {
    String threadId;
    String threadName;
    String scheduleName;
    String startedAt;
    String finishedAt;
    String elapsedTime;
}
