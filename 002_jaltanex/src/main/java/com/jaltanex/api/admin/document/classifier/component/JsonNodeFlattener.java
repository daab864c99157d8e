/*
 * Turns sampled JSON objects into one value list per dotted field path. Each object is walked
 * recursively, where nested objects extend the path and any other node, such as an array, scalar
 * or null, becomes a leaf. Leaves from all objects are grouped by path, so a path absent from some
 * objects simply has fewer values.
 */
package com.jaltanex.api.admin.document.classifier.component;

import com.jaltanex.api.admin.document.classifier.vo.FieldValuesGroupVO;
import com.jaltanex.api.admin.document.classifier.vo.FieldValuesVO;
import com.jaltanex.api.admin.document.classifier.vo.FlattenedFieldVO;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.stereotype.Component;

@Component
public class JsonNodeFlattener {

    /**
     * The LinkedHashMap keeps paths in first-seen order, and each value list follows the order of
     * the input nodes.
     */
    public FieldValuesGroupVO groupByField(List<JsonNode> jsonNodes) {
        List<FieldValuesVO> items = jsonNodes.stream()
                .flatMap(node -> flattenFields(node, ""))
                .collect(Collectors.groupingBy(
                        FlattenedFieldVO::getKey,
                        LinkedHashMap::new,
                        Collectors.mapping(FlattenedFieldVO::getValue, Collectors.toList())
                ))
                .entrySet().stream()
                .map(e -> new FieldValuesVO(e.getKey(), e.getValue()))
                .collect(Collectors.toList());
        return new FieldValuesGroupVO(items);
    }

    private Stream<FlattenedFieldVO> flattenFields(JsonNode jsonNode, String prefix) {
        // Non-object nodes yield nothing, which also ends the recursion.
        if (jsonNode == null || !jsonNode.isObject()) return Stream.empty();

        return jsonNode.properties().stream()
                .flatMap(entry -> {
                    // Empty segments are dropped, so the top level has no leading dot: prefix ""
                    // plus "title" gives "title", and prefix "meta" plus "lang" gives "meta.lang".
                    String key = Stream.of(prefix, entry.getKey())
                            .filter(s -> !s.isEmpty())
                            .collect(Collectors.joining("."));
                    JsonNode value = entry.getValue();

                    // Arrays are not descended into, so a whole array is one value, and an empty
                    // nested object contributes no leaf.
                    if (value.isObject()) return flattenFields(value, key);
                    else return Stream.of(new FlattenedFieldVO(key, value));
                });
    }

}
