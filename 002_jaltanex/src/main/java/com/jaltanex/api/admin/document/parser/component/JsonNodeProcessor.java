package com.jaltanex.api.admin.document.parser.component;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

/**
 * JsonNode 파이프라인 프로세서
 *
 * <p>리프 수집 → 동적 키 flatten 파이프라인을 통합 제공한다.
 */
@Component
@RequiredArgsConstructor
public class JsonNodeProcessor {

    private final JsonLeafCollector jsonLeafCollector;
    private final DynamicKeyFlattener dynamicKeyFlattener;

    /**
     * 리프 수집 + 동적 키 flatten을 일괄 수행
     *
     * <p>1단계: {@link JsonLeafCollector#collectAllLeaves}로 전체 리프 수집
     * <p>2단계: 각 리프에 {@link DynamicKeyFlattener#expandAndFlatten} 적용
     *
     * <p>입력 예시 (래퍼 envelope + uuid 동적 키):
     * <pre>
     * [{"success":true, "data":{"uuid1":{"r":1}, "uuid2":{"r":2}}}]
     * </pre>
     * 출력:
     * <pre>
     * [{"success":true,"data":{"r":1}}, {"success":true,"data":{"r":2}}]
     * </pre>
     *
     * <p>입력 예시 (구조적 키 유지):
     * <pre>
     * [{"title":"T","data":{"final":0.19}}, {"title":"T","data":{"final":0.81}}]
     * </pre>
     * 출력 (변경 없음):
     * <pre>
     * [{"title":"T","data":{"final":0.19}}, {"title":"T","data":{"final":0.81}}]
     * </pre>
     *
     * @param node           단일 JsonNode
     * @param structuralNames 구조적 필드명 집합
     * @return flatten 처리된 리프 JsonNode 목록
     */
    public List<JsonNode> collectAndFlatten(JsonNode node, Set<String> structuralNames) {
        List<JsonNode> leaves = new ArrayList<>();
        // The result order follows leaf order.
        jsonLeafCollector.collectAllLeaves(node, leaves);
        List<JsonNode> result = new ArrayList<>();
        for (JsonNode leaf : leaves) {
            // One leaf may expand into several records, so the output can be longer than the leaf
            // list. The records of each leaf stay contiguous.
            result.addAll(dynamicKeyFlattener.expandAndFlatten(leaf, structuralNames));
        }
        return result;
    }
}
