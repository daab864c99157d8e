/*
 * Reads a whole file into a Jackson tree with the injected mapper, and parse() turns that tree
 * into records: the elements of a top-level array, the lone root object, or nothing. Read or parse
 * failures surface as IllegalStateException carrying the file path.
 */
package com.jaltanex.api.admin.document.filereader.component;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.core.io.FileSystemResource;
import org.springframework.stereotype.Component;

/**
 * JSON 파일 읽기 컴포넌트
 * 파일을 JsonNode로 파싱
 */
@Component
@RequiredArgsConstructor
public class JsonFileReader implements FileContentReader<JsonNode> {

    private final ObjectMapper objectMapper;

    @Override
    public JsonNode read(FileSystemResource resource) {
        try {
            return objectMapper.readTree(resource.getFile());
        } catch (IOException e) {
            throw new IllegalStateException("JSON 파일 읽기 실패: " + resource.getPath(), e);
        }
    }

    @Override
    public List<JsonNode> parse(FileSystemResource resource) {
        JsonNode jsonNode = read(resource);
        // A root [{"a":1},{"b":2}] yields two records, in array order.
        if (jsonNode.isArray()) {
            List<JsonNode> items = new ArrayList<>();
            jsonNode.forEach(items::add);
            return items;
        }
        if (jsonNode.isObject()) {
            return Collections.singletonList(jsonNode);
        }
        // Any other root, such as a number, string or JSON null, yields an empty list rather than
        // an error.
        return Collections.emptyList();
    }
}
