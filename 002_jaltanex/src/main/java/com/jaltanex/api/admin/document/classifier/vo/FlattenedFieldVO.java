package com.jaltanex.api.admin.document.classifier.vo;

import com.fasterxml.jackson.databind.JsonNode;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** One flattened leaf key and its corresponding JsonNode value. */
@Getter
@AllArgsConstructor
public class FlattenedFieldVO {

    private final String key;
    private final JsonNode value;
}
