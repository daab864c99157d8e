package com.jaltanex.api.admin.document.builder.component;

import com.jaltanex.api.admin.document.classifier.vo.FieldClassificationVO;
import com.jaltanex.api.admin.document.classifier.vo.VectorizeContextVO;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.ai.document.Document;
import org.springframework.stereotype.Component;

/**
 * JsonNode → Document 변환기
 *
 * <p>본문은 jsonKeysToUse(구성 요소 키 → 본문 키 순)의 값을 "키: 값" 줄로 잇고,
 * 메타데이터는 metadataKeys 의 값에 파일명(fileName)과 경로(path)를 더한다.
 * 키는 점 경로(data.r)로 중첩 값을 가리킨다. 본문이 빈 항목은 문서를 만들지 않는다.
 */
@Component
public class JsonDocumentBuilder implements DocumentBuilder<JsonNode> {

    @Override
    public List<Document> buildAll(List<JsonNode> items, VectorizeContextVO context) {
        FieldClassificationVO classification = context.getClassification();
        List<Document> documents = new ArrayList<>();
        for (JsonNode item : items) {
            StringBuilder text = new StringBuilder();
            for (String key : classification.getJsonKeysToUse()) {
                JsonNode value = resolve(item, key);
                if (value != null) {
                    text.append(key).append(": ").append(value.isValueNode() ? value.asText() : value.toString()).append('\n');
                }
            }
            if (text.toString().isBlank()) {
                continue;
            }
            Map<String, Object> metadata = new LinkedHashMap<>();
            for (String key : classification.getMetadataKeys()) {
                JsonNode value = resolve(item, key);
                if (value != null) {
                    metadata.put(key, value.isValueNode() ? value.asText() : value.toString());
                }
            }
            metadata.put("fileName", context.getFileName());
            metadata.put("path", context.getPath());
            documents.add(new Document(text.toString().trim(), metadata));
        }
        return documents;
    }

    /** 키 그대로의 값, 없으면 점 경로의 값. 없거나 null 이면 null */
    private JsonNode resolve(JsonNode item, String dottedKey) {
        JsonNode node = item.get(dottedKey);
        if (node == null) {
            node = item;
            for (String part : dottedKey.split("\\.")) {
                node = node == null ? null : node.get(part);
            }
        }
        return node == null || node.isNull() ? null : node;
    }
}
