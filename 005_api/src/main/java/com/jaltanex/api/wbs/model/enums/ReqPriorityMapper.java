/*
 * Turns the text labels for urgency, importance and difficulty into numeric levels from 3 to 7,
 * where a lower number means more urgent, more important or harder. Text that matches no label
 * maps to the middle level.
 */
package com.jaltanex.api.wbs.model.enums;

import java.util.Map;

public class ReqPriorityMapper {

    /**
     * Equals each map's "보통" entry, so null, blank or unknown text ranks the same as the middle
     * label.
     */
    private static final Long DEFAULT_VALUE = 5L;

    private static final Map<String, Long> URGENCY_MAP = Map.of(
            "매우 긴급", 3L,
            "긴급", 4L,
            "보통", 5L,
            "검토", 6L,
            "보류", 7L
    );

    private static final Map<String, Long> IMPORTANCE_MAP = Map.of(
            "매우 중요", 3L,
            "중요", 4L,
            "보통", 5L,
            "낮음", 6L,
            "매우 낮음", 7L
    );

    private static final Map<String, Long> DIFFICULTY_MAP = Map.of(
            "매우 어려움", 3L,
            "어려움", 4L,
            "보통", 5L,
            "쉬움", 6L,
            "매우 쉬움", 7L
    );

    public static Long mapUrgency(String text) {
        return mapText(text, URGENCY_MAP);
    }

    public static Long mapImportance(String text) {
        return mapText(text, IMPORTANCE_MAP);
    }

    public static Long mapDifficulty(String text) {
        return mapText(text, DIFFICULTY_MAP);
    }

    /**
     * Blank or null input returns early, since trim on null would throw. Otherwise the trimmed
     * text must match a key exactly: " 긴급 " becomes "긴급" and gives 4, while "매우긴급" without the
     * space gives 5.
     */
    private static Long mapText(String text, Map<String, Long> map) {
        if (text == null || text.isBlank()) {
            return DEFAULT_VALUE;
        }

        return map.getOrDefault(text.trim(), DEFAULT_VALUE);
    }
}
