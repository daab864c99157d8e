package com.jaltanex.api.admin.document.parser.component;

import com.jaltanex.api.admin.document.classifier.component.JsonFieldClassifier;
import com.jaltanex.api.admin.document.classifier.factory.FieldClassificationFactory;
import com.jaltanex.api.admin.document.classifier.vo.FieldClassificationVO;
import com.jaltanex.api.admin.document.classifier.vo.VectorizeContextVO;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * JSON 파일 스트리밍 섹션 분석기
 *
 * <p>파일의 top-level 키(섹션)별로 Jackson {@link JsonParser} 스트리밍으로 리프를 수집하고,
 * 수집된 리프로 구조를 분석
 *
 * <h3>분석 흐름</h3>
 * <pre>
 * leaf read → 구조적 필드명 판별 → 초기 leaf flatten → classify
 *   추가 leaf 존재 시 → 추가 leaf flatten → 새 필드 발견 시 추가 leaf classify → merge
 * </pre>
 *
 * @see JsonLeafReader
 * @see JsonNodeProcessor
 * @see DynamicKeyFlattener
 */
@Component
@Slf4j
@RequiredArgsConstructor
public class JsonSectionAnalyzer {

    private final ObjectMapper objectMapper;
    private final JsonFieldClassifier jsonFieldClassifier;
    private final JsonLeafReader jsonLeafReader;
    private final DynamicKeyFlattener dynamicKeyFlattener;

    /**
     * This is the sample size per section, and also the cap on extra objects the reader takes per
     * sampling window.
     */
    private static final int LEAF_SAMPLE_COUNT = 10;

    /**
     * 섹션 분석 결과
     *
     * @param context        VectorizeContextVO (classification + jsonKeysToUse 정리된 결과)
     * @param structuralNames JsonNodeProcessor.collectAndFlatten 에서 사용할 구조적 필드명 집합
     */
    public record SectionContext(VectorizeContextVO context,
                                   Set<String> structuralNames) {}

    /**
     * 섹션별 분석 수행
     *
     * <p>파일을 스트리밍으로 읽어 top-level 키(섹션)별 순회,
     * 각 섹션 시작 시 {@link #LEAF_SAMPLE_COUNT}개 기준으로 리프를 읽고 분석을 수행
     *
     * @param path     분석 대상 JSON 파일 경로
     * @param fileName 파일명
     * @return 섹션이름 → 분석 결과 맵
     * @throws Exception 파일 읽기/파싱 오류 시
     */
    public Map<String, SectionContext> analyze(java.nio.file.Path path, String fileName) throws Exception {
        Map<String, SectionContext> sections = new LinkedHashMap<>();

        try (JsonParser parser = objectMapper.getFactory().createParser(path.toFile())) {
            // The reader consumes each object section through its closing brace, so rootDepth
            // stays at 1 while sections are read.
            int rootDepth = 0;

            while (parser.nextToken() != null) {
                JsonToken token = parser.currentToken();

                if (token == JsonToken.START_OBJECT) {
                    rootDepth++;
                } else if (token == JsonToken.END_OBJECT) {
                    // Closing the root object stops the scan; anything after it is ignored.
                    if (--rootDepth == 0) break;
                } else if (rootDepth == 1 && token == JsonToken.FIELD_NAME) {
                    String sectionName = parser.currentName();
                    // A scalar-valued section is consumed here and produces no entry.
                    JsonToken valueToken = parser.nextToken();

                    if (valueToken == JsonToken.START_OBJECT) {
                        log.info("[SectionAnalyzer] 섹션 분석 시작: section={}", sectionName);

                        List<JsonNode> leaves = jsonLeafReader.read(parser, LEAF_SAMPLE_COUNT);
                        // An empty section is skipped but already consumed, so the scan stays
                        // aligned.
                        if (leaves.isEmpty()) {
                            log.info("[SectionAnalyzer] 섹션 leaf 없음: section={}", sectionName);
                            continue;
                        }

                        // ── 구조적 키 판별 ─────────────────────────────────────
                        Set<String> structuralNames = resolveStructuralNames(leaves);

                        // ── 1차 flatten + full classify ─────────────────────
                        int initialCount = Math.min(LEAF_SAMPLE_COUNT, leaves.size());
                        List<JsonNode> initialFlat = new ArrayList<>();
                        for (int i = 0; i < initialCount; i++) {
                            initialFlat.add(dynamicKeyFlattener.flatten(leaves.get(i), structuralNames));
                        }
                        JsonNode initialArray = objectMapper.createArrayNode().addAll(initialFlat);
                        FieldClassificationVO classification = jsonFieldClassifier.classifyStrict(initialArray);

                        // ── 추가 leaf + differential classify ─────────────────
                        if (leaves.size() > initialCount) {
                            List<JsonNode> additionalFlat = new ArrayList<>();
                            for (int i = initialCount; i < leaves.size(); i++) {
                                additionalFlat.add(dynamicKeyFlattener.flatten(leaves.get(i), structuralNames));
                            }

                            Set<String> knownFields = new HashSet<>(classification.getFieldRoles().keySet());
                            Set<String> additionalFields = extractFlatFieldNames(additionalFlat);
                            additionalFields.removeAll(knownFields);

                            if (!additionalFields.isEmpty()) {
                                log.info("[SectionAnalyzer] 새 필드 발견 → 추가 classify: {}", additionalFields);
                                JsonNode additionalArray = objectMapper.createArrayNode().addAll(additionalFlat);
                                FieldClassificationVO additionalClassification =
                                        jsonFieldClassifier.classifyStrict(additionalArray);
                                classification = FieldClassificationFactory.merge(
                                        classification, additionalClassification);
                            }
                        }

                        VectorizeContextVO context = new VectorizeContextVO(fileName, path.toString(), classification);
                        // A repeated section name overwrites the earlier result but keeps its
                        // original position in the map.
                        sections.put(sectionName, new SectionContext(context, structuralNames));
                        log.info("[SectionAnalyzer] 섹션 분석: section={}, keys={}", sectionName,
                                classification.getJsonKeysToUse());

                    } else if (valueToken == JsonToken.START_ARRAY) {
                        // 배열 섹션은 건너뜀
                        parser.skipChildren();
                    }
                }
            }
        }

        return sections;
    }

    /**
     * 초기 leaf 들에서 구조적 필드명 식별
     *
     * <p>max(2, leaf 수 / 2)개 이상의 leaf 에 등장하는 필드명을 구조적 필드명으로 사용
     * (leaf 가 한 개일 때는 구조적 필드명이 없음)
     *
     * @param leaves leaf 목록
     * @return 구조적 필드명 집합
     */
    Set<String> resolveStructuralNames(List<JsonNode> leaves) {
        java.util.Map<String, Integer> nameCount = new java.util.HashMap<>();
        for (JsonNode leaf : leaves) {
            for (String name : collectFieldNames(leaf)) {
                nameCount.merge(name, 1, Integer::sum);
            }
        }
        // Each name counts once per leaf, whatever its depth. With 10 leaves the threshold is 5;
        // with 3 leaves it is max(2, 1) = 2; with 1 leaf it is 2, so nothing qualifies.
        int threshold = Math.max(2, leaves.size() / 2);
        Set<String> structural = new java.util.HashSet<>();
        nameCount.forEach((name, count) -> {
            if (count >= threshold) {
                structural.add(name);
            }
        });
        return structural;
    }

    /**
     * flatten 결과에서 dotPath 필드명 집합 추출
     *
     * @param flatNodes flatten 처리된 JsonNode 목록
     * @return 필드명 집합
     */
    private Set<String> extractFlatFieldNames(List<JsonNode> flatNodes) {
        Set<String> fields = new HashSet<>();
        for (JsonNode node : flatNodes) {
            extractFlatFieldNamesRecursive(node, "", fields);
        }
        return fields;
    }

    private void extractFlatFieldNamesRecursive(JsonNode node, String prefix, Set<String> fields) {
        if (!node.isObject()) return;
        for (java.util.Map.Entry<String, JsonNode> field : node.properties()) {
            // Nested objects become dot paths: {"data":{"r":1}} gives "data.r". Arrays count as
            // one path, and empty objects contribute nothing.
            String key = prefix.isEmpty() ? field.getKey() : prefix + "." + field.getKey();
            if (field.getValue().isObject()) {
                extractFlatFieldNamesRecursive(field.getValue(), key, fields);
            } else {
                fields.add(key);
            }
        }
    }

    // ──────────────────────────────────────────────────────────
    // 유틸
    // ──────────────────────────────────────────────────────────

    private Set<String> collectFieldNames(JsonNode node) {
        Set<String> names = new HashSet<>();
        collectFieldNamesRecursive(node, names);
        return names;
    }

    private void collectFieldNamesRecursive(JsonNode node, Set<String> names) {
        if (!node.isObject()) return;
        for (java.util.Map.Entry<String, JsonNode> field : node.properties()) {
            names.add(field.getKey());
            collectFieldNamesRecursive(field.getValue(), names);
        }
    }

}
