/*
 * Holds one schedule entry for display, flattened with the base name of the file that defines it.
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
public class ScheduleDetailVO {
    private String fileName;
    private String name;
    private String methodName;
    private String cron;
    private String notes;
    /**
     * A primitive, so callers never see null; the service turns a null source flag into false.
     */
    private boolean enabled;
    private boolean apiRegistered;
}
