/*
 * Builds the final classification from a map of field roles. Keys are grouped into content,
 * content component and metadata lists, and the keys to use are component keys followed by content
 * keys. Before grouping, if no field is CONTENT or CONTENT_COMPONENT, one field is promoted to
 * CONTENT. Plain and merged role maps carry no length data, so for them promotion falls back to
 * the first metadata field in map order.
 */
package com.jaltanex.api.admin.document.classifier.factory;

import com.jaltanex.api.admin.document.classifier.enums.FieldRole;
import com.jaltanex.api.admin.document.classifier.vo.ClassifiedFieldVO;
import com.jaltanex.api.admin.document.classifier.vo.FieldClassificationVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class FieldClassificationFactory {

    public static FieldClassificationVO from(Map<String, FieldRole> fieldRoles) {
        return create(fieldRoles, Map.of());
    }

    /**
     * Base roles win on shared keys and the second map only adds keys the base lacks. The merged
     * result is rebuilt, including promotion.
     */
    public static FieldClassificationVO merge(FieldClassificationVO base, FieldClassificationVO additional) {
        Map<String, FieldRole> mergedRoles = new HashMap<>(base.getFieldRoles());
        additional.getFieldRoles().forEach(mergedRoles::putIfAbsent);
        return create(mergedRoles, Map.of());
    }

    /**
     * A length is recorded only for fields whose result carries one, and only those fields can win
     * length-based promotion.
     */
    public static FieldClassificationVO fromClassified(Map<String, ClassifiedFieldVO> classifiedFields) {
        Map<String, FieldRole> fieldRoles = new HashMap<>();
        Map<String, Double> avgLengths = new HashMap<>();

        classifiedFields.forEach((field, classified) -> {
            fieldRoles.put(field, classified.getRole());
            if (classified.hasAvgLength()) {
                avgLengths.put(field, classified.getAvgLength());
            }
        });

        return create(fieldRoles, avgLengths);
    }

    private static FieldClassificationVO create(Map<String, FieldRole> fieldRoles, Map<String, Double> avgLengths) {

        // Promotion changes the given role map in place before the lists are built, so a promoted
        // field appears both in fieldRoles and in contentKeys.
        promoteContentIfAbsent(fieldRoles, avgLengths);

        List<String> contentKeys = new ArrayList<>();
        List<String> contentComponentKeys = new ArrayList<>();
        List<String> metadataKeys = new ArrayList<>();

        // The order of each list follows the map's iteration order, which for the HashMaps built
        // here is not fixed.
        fieldRoles.forEach((k, v) -> {
            switch (v) {
                case CONTENT -> contentKeys.add(k);
                case CONTENT_COMPONENT -> contentComponentKeys.add(k);
                case METADATA -> metadataKeys.add(k);
            }
        });

        // Metadata keys are left out, and component keys come before content keys.
        List<String> jsonKeysToUse = Stream.concat(contentComponentKeys.stream(), contentKeys.stream())
                                            .collect(Collectors.toList());

        return FieldClassificationVO.builder()
                                    .fieldRoles(fieldRoles)
                                    .contentKeys(contentKeys)
                                    .contentComponentKeys(contentComponentKeys)
                                    .metadataKeys(metadataKeys)
                                    .jsonKeysToUse(jsonKeysToUse)
                                    .build();
    }

    /**
     * With no content, lengths {body: 350.0, summary: 240.0} promote body to CONTENT, since the
     * field with the largest recorded average length wins.
     */
    private static void promoteContentIfAbsent(Map<String, FieldRole> fieldRoles, Map<String, Double> avgLengths) {
        boolean hasContent = fieldRoles.containsValue(FieldRole.CONTENT)
                || fieldRoles.containsValue(FieldRole.CONTENT_COMPONENT);

        if (!hasContent) {
            boolean promoted = avgLengths.entrySet().stream()
                    .max(Map.Entry.comparingByValue())
                    .map(Map.Entry::getKey)
                    .map(longestField -> {
                        fieldRoles.put(longestField, FieldRole.CONTENT);
                        return true;
                    }).orElse(false);

            // Without any recorded length, the first METADATA entry in map order becomes CONTENT;
            // an empty map is left unchanged.
            if (!promoted) {
                fieldRoles.entrySet().stream()
                        .filter(e -> e.getValue() == FieldRole.METADATA)
                        .findFirst()
                        .ifPresent(e -> fieldRoles.put(e.getKey(), FieldRole.CONTENT));
            }
        }
    }

}
