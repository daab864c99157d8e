/*
 * Immutable classification result holding each field's role and the field names split into key
 * lists; Lombok's builder fills any unset part with an empty collection.
 */
package com.jaltanex.api.admin.document.classifier.vo;

import com.jaltanex.api.admin.document.classifier.enums.FieldRole;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Builder;
import lombok.Getter;

/**
 * Holds all field names bucketed by their classified {@link FieldRole}.
 */
@Builder
@Getter
public class FieldClassificationVO {

    /**
     * When the builder leaves these unset they stay empty immutable collections, so callers get no
     * null unless one is passed in.
     */
    @Builder.Default
    private final Map<String, FieldRole> fieldRoles = Map.of();

    @Builder.Default
    private final List<String> contentKeys = List.of();
    @Builder.Default
    private final List<String> contentComponentKeys = List.of();
    @Builder.Default
    private final List<String> metadataKeys = List.of();
    @Builder.Default
    private final List<String> jsonKeysToUse = List.of();

    /** Returns the content, content-component and metadata keys as one list. */
    public List<String> allMetadataFieldNames() {
        // The order is content, then component, then metadata keys; duplicates are kept and
        // jsonKeysToUse is left out.
        return Stream.of(contentKeys.stream(), contentComponentKeys.stream(), metadataKeys.stream())
                .flatMap(s -> s)
                .collect(Collectors.toList());
    }
}
