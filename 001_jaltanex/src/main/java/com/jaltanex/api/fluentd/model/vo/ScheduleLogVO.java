/*
 * One schedule event, with an event type and time in place of start and finish; Lombok adds
 * getters and a builder but no setters.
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
public class ScheduleLogVO {
    String threadId;
    String threadName;
    String scheduleName;
    String eventType;
    String eventTime;
    String elapsedTime;
}
