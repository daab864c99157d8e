/*
 * Immutable list of value groups, one per field, which can be turned into a map keyed by field.
 */
package com.jaltanex.api.admin.document.classifier.vo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Getter;

@Getter
public class FieldValuesGroupVO {

    private final List<FieldValuesVO> items;

    public FieldValuesGroupVO(List<FieldValuesVO> items) {
        this.items = List.copyOf(items);
    }

    /**
     * LinkedHashMap keeps the list's order; when two items share a key, the first item's value is
     * kept. A mapper that returns null makes Collectors.toMap throw.
     */
    public <R> Map<String, R> toMap(Function<FieldValuesVO, R> mapper) {
        return items.stream()
                .collect(Collectors.toMap(
                        FieldValuesVO::getKey,
                        mapper,
                        (a, b) -> a,
                        LinkedHashMap::new
                ));
    }

    public boolean isEmpty() { return items.isEmpty(); }

    public int size() { return items.size(); }

}
