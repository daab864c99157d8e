package com.jaltanex.api.util;

/**
 * Running maximum and minimum over counts.
 */
public final class RangeUtil {

    private RangeUtil() {
    }

    /**
     * The value if it is greater than the current maximum, else the current maximum.
     */
    public static Long returnIfGreater(Long value, Long currentMax) {
        return value > currentMax ? value : currentMax;
    }

    /**
     * The value if it is less than the current minimum, else the current minimum.
     */
    public static Long returnIfLess(Long value, Long currentMin) {
        return value < currentMin ? value : currentMin;
    }
}
