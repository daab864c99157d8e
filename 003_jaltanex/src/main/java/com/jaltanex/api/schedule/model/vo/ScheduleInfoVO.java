/*
 * Holds one schedule entry parsed from a YAML file: name, cron, notes and enabled flag.
 */
package com.jaltanex.api.schedule.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ScheduleInfoVO {
    private String name;
    private String cron;
    private String notes;
    /**
     * Boxed and may be null when the file gives no value.
     */
    private Boolean enabled;
}
