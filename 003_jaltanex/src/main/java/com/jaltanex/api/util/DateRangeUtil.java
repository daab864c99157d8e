package com.jaltanex.api.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/**
 * Date range checks on "yyyy-MM-dd" bounds, by calendar day in UTC (the day the engine's date
 * ranges use). Both bounds are inclusive; a null or blank bound leaves that side open.
 */
public final class DateRangeUtil {

    private static final ZoneId ZONE = ZoneId.of("UTC");

    private DateRangeUtil() {
    }

    /**
     * True when the date falls before the start day or after the end day. A null date is outside
     * any range that has a bound.
     */
    public static boolean isNotWithinDateRange(Date date, String startDate, String endDate) {
        boolean hasStart = startDate != null && !startDate.isBlank();
        boolean hasEnd = endDate != null && !endDate.isBlank();
        if (!hasStart && !hasEnd) {
            return false;
        }
        if (date == null) {
            return true;
        }
        LocalDate day = date.toInstant().atZone(ZONE).toLocalDate();
        return (hasStart && day.isBefore(LocalDate.parse(startDate.substring(0, 10))))
                || (hasEnd && day.isAfter(LocalDate.parse(endDate.substring(0, 10))));
    }
}
