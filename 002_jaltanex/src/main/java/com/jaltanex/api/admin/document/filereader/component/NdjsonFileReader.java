/*
 * Reads a file line by line as UTF-8, parsing each non-blank line as its own JSON value into one
 * array node. parse() wraps that array in a one-element list, so a whole file becomes a single
 * record. Any read error or malformed line stops reading and is rethrown as IllegalStateException
 * with the path.
 */
package com.jaltanex.api.admin.document.filereader.component;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.core.io.FileSystemResource;
import org.springframework.stereotype.Component;

/**
 * NDJSON 파일 읽기 컴포넌트
 * 각 라인을 JsonNode로 파싱하여 ArrayNode로 반환
 * parse() 는 ArrayNode 를 1건 리스트로 반환
 */
@Component
@RequiredArgsConstructor
public class NdjsonFileReader implements FileContentReader<ArrayNode> {

    private final ObjectMapper objectMapper;

    @Override
    public ArrayNode read(FileSystemResource resource) {
        ArrayNode arrayNode = objectMapper.createArrayNode();
        // try-with-resources closes the stream even when a line fails to parse midway.
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(resource.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines "{"a":1}", "", " [2] " give [{"a":1},[2]], since whitespace-only lines are
                // dropped.
                String trimmed = line.trim();
                if (!trimmed.isEmpty()) {
                    arrayNode.add(objectMapper.readTree(trimmed));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("NDJSON 파일 읽기 실패: " + resource.getPath(), e);
        }
        return arrayNode;
    }

    @Override
    public List<ArrayNode> parse(FileSystemResource resource) {
        // The list is immutable, so callers cannot add records to it.
        return List.of(read(resource));
    }
}
