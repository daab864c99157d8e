/*
 * Pairs one field key with its list of JSON values, both stored as given.
 */
package com.jaltanex.api.admin.document.classifier.vo;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class FieldValuesVO {

    private final String key;
    private final List<JsonNode> values;
}
