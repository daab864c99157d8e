/*
 * Summarises one field's JSON values into counts by type, string length and distinct values, and
 * answers questions about the field's shape from those counts. The from method makes a single pass
 * over the list; the predicates then only compare the stored counts.
 */
package com.jaltanex.api.admin.document.classifier.vo;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class FieldStatsVO {

    private int stringCount;
    private int numberCount;
    private int booleanCount;
    private int arrayCount;
    private int objectCount;
    private long totalStringLength;
    private int presentCount;
    private int uniqueValueCount;
    private int nullOrEmptyCount;

    // ── Factory ───────────────────────────────────────────────────────────────

    public static FieldStatsVO from(List<JsonNode> values) {
        int stringCount = 0, numberCount = 0, boolCount = 0;
        int arrayCount = 0, objCount = 0, presentCount = 0;
        int nullOrEmpty = 0;
        long totalStringLen = 0;
        Set<String> uniqueValues = new HashSet<>();

        for (JsonNode v : values) {
            // Java nulls and JSON nulls count only as null-or-empty; they add nothing to
            // presentCount or to any type count.
            if (v == null || v.isNull()) {
                nullOrEmpty++;
                continue;
            }
            presentCount++;
            if (v.isTextual()) {
                String value = v.asText().trim();

                // Blank text and placeholder words, compared case-insensitively after trimming,
                // count as null-or-empty yet still as present strings; for example " none " adds
                // one to nullOrEmptyCount, presentCount and stringCount.
                if (value.isEmpty() ||
                        "N/A".equalsIgnoreCase(value) ||
                        "NA".equalsIgnoreCase(value) ||
                        "None".equalsIgnoreCase(value) ||
                        "null".equalsIgnoreCase(value)) {
                    nullOrEmpty++;
                }
                stringCount++;
                totalStringLen += v.asText().length();
                uniqueValues.add(v.asText());
            } else if (v.isNumber()) {
                numberCount++;
                // Numbers share the unique set with strings through their text form, so the string
                // "5" and the number 5 count as one value; booleans, arrays and objects are never
                // added.
                uniqueValues.add(v.asText());
            } else if (v.isBoolean()) {
                boolCount++;
            } else if (v.isArray()) {
                arrayCount++;
            } else if (v.isObject()) {
                objCount++;
            }
        }

        return FieldStatsVO.builder()
                .stringCount(stringCount)
                .numberCount(numberCount)
                .booleanCount(boolCount)
                .arrayCount(arrayCount)
                .objectCount(objCount)
                .totalStringLength(totalStringLen)
                .presentCount(presentCount)
                .uniqueValueCount(uniqueValues.size())
                .nullOrEmptyCount(nullOrEmpty)
                .build();
    }

    // ── Named predicates ──────────────────────────────────────────────────────

    /** More than one present value, all distinct, none of them strings. */
    public boolean isAllUniqueNonString() {
        // For example, the numbers 1, 2 and 3 give 3 present and 3 unique values, so this is true;
        // adding a boolean makes present exceed unique, so it turns false.
        return presentCount > 1
                && uniqueValueCount == presentCount
                && stringCount == 0;
    }

    /** Numbers/booleans outnumber strings. */
    public boolean isNonStringDominant() {
        return numberCount + booleanCount > stringCount;
    }

    /** Array/object values outnumber strings. */
    public boolean isComplexTypeDominant() {
        return arrayCount + objectCount > stringCount;
    }

    /** Has at least one string value. */
    public boolean hasString() {
        return stringCount > 0;
    }

    public boolean isShortString() {
        // The bands split at 50 and 200: an average of exactly 50 is short, 50.5 is medium, 200 is
        // medium and 200.5 is long.
        return hasString() && averageStringLength() <= 50;
    }

    public boolean isMediumString() {
        return hasString() && averageStringLength() > 50 && averageStringLength() <= 200;
    }

    public boolean isLongString() {
        return hasString() && averageStringLength() > 200;
    }

    /** Average character length across all string values. */
    public double averageStringLength() {
        // With stringCount at zero the double division yields NaN instead of throwing; the short,
        // medium and long checks call hasString first.
        return (double) totalStringLength / stringCount;
    }
}
