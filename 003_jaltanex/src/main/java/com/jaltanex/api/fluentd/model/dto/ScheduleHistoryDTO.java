/*
 * Mutable holder for one schedule run, built through its builder or setters, with every value kept
 * as a string.
 */
package com.jaltanex.api.fluentd.model.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ScheduleHistoryDTO {

    String threadId;

    String threadName;

    String scheduleName;

    String startedAt;

    String finishedAt;

    String elapsedTime;
}
