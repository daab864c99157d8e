/*
 * Mutable holder for one schedule run: Lombok generates getters, setters, a builder and both
 * constructors over six plain String fields.
 */
package com.jaltanex.api.fluentd.model.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Builder
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class ScheduleHistoryDTO {
    String threadId;
    String threadName;
    String scheduleName;
    String startedAt;
    String finishedAt;
    String elapsedTime;
}
