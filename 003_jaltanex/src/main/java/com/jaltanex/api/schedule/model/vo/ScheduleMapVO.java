/*
 * Groups parsed schedule entries by the base name of the file they came from, and is also
 * registered as a Spring component.
 */
package com.jaltanex.api.schedule.model.vo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import org.springframework.stereotype.Component;

@Component
@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class ScheduleMapVO {
    /**
     * Starts as an empty, mutable HashMap; the setter can replace it, so readers still check it
     * for null.
     */
    Map<String, List<ScheduleInfoVO>> scheduleInfoMap = new HashMap<>();
}
