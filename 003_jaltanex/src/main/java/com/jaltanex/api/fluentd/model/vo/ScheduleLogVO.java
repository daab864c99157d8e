/*
 * Single schedule event record: one eventType and one eventTime replace the separate start and
 * finish fields.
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
public class ScheduleLogVO {

    String threadId;

    String threadName;

    String scheduleName;

    String eventType;

    String eventTime;

    String elapsedTime;
}
