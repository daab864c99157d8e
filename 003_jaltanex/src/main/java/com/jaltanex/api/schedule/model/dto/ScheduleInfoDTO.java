/*
 * Carries one schedule entry as sent by a client for saving: its name, cron expression, notes and
 * enabled flag.
 */
package com.jaltanex.api.schedule.model.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Has setters and a no-argument constructor, so the request body can be bound into it field by
 * field.
 */
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class ScheduleInfoDTO {
    private String name;
    private String cron;
    private String notes;
    /**
     * Boxed, so a missing value stays null instead of becoming false.
     */
    private Boolean enabled;
}
