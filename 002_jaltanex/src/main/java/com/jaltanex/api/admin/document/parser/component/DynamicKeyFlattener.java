package com.jaltanex.api.admin.document.parser.component;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

/**
 * 동적 키 flatten 유틸리티
 *
 * <p>구조적 키({@code structuralNames}에 포함된 이름)는 유지하면서,
 * 동적 키(key-value 맵의 실제 키)를 제거하고 그 하위 필드를 승격
 *
 * <h3>Flatten 예시</h3>
 * <pre>
 * 입력: {"title": "Suits", "data": {"17365e7d": {"final": 0.19}}}
 * 출력: {"title": "Suits", "data": {"final": 0.19}}
 * </pre>
 *
 * <h3>Multi-leaf 확장</h3>
 * <pre>
 * 입력: {"data": {"uuid1": {"final": 0.19}, "uuid2": {"final": 0.81}}}
 * 출력: [{"data": {"final": 0.19}}, {"data": {"final": 0.81}}]
 * </pre>
 *
 * @see JsonNodeProcessor#collectAndFlatten
 */
@Component
@RequiredArgsConstructor
public class DynamicKeyFlattener {

    private final ObjectMapper objectMapper;

    /**
     * 구조적 키를 유지하면서 동적 키를 추출한다.
     *
     * <p>구조적 키({@code structuralNames}에 포함된 키)는 그대로 유지하고,
     * 값이 객체이면 그 내부도 재귀적으로 처리한다.
     * 동적 키({@code structuralNames}에 미포함)의 값이 객체인 경우,
     * 동적 키를 제거하고 자식 필드를 현재 레벨로 승격한다.
     * 비객체 값({@code DOUBLE}, {@code TEXT} 등)은 키와 함께 그대로 유지한다.
     * 승격 시 이미 같은 키가 있으면 나중 값으로 덮어쓴다.
     *
     * <p>사용 예: {@code JsonNodeProcessor#collectAndFlatten} 에서 leaf별 flatten
     *
     * @param node            처리 대상 JSON 노드
     * @param structuralNames 구조적 필드명 집합
     * @return flatten 처리된 노드
     */
    public JsonNode flatten(JsonNode node, Set<String> structuralNames) {
        // Only object fields are iterated, so a non-object input yields an empty object.
        ObjectNode result = objectMapper.createObjectNode();
        flattenRecursive(node, result, structuralNames);
        return result;
    }

    /**
     * 동적 키 확장 후 flatten 을 일괄 적용한다.
     *
     * <p>동적 키가 2개 이상인 형제가 있으면 키 수만큼 JSON 문서를 복제하여 분리하고,
     * 각각에 대해 flatten 을 수행한다.
     * 1개 이하이면 확장 없이 단일 flatten 결과를 반환한다.
     *
     * <p>사용 예:
     * <pre>
     * 입력: [{"title":"T","data":{uuid1:{r:1},uuid2:{r:2}}}]
     * 출력: [{"title":"T","data":{"r":1}}, {"title":"T","data":{"r":2}}]
     * </pre>
     *
     * @param node           단일 JSON 노드
     * @param structuralNames 스키마의 구조적 필드명 집합
     * @return 동적 키 확장 + flatten 처리된 레코드 목록
     */
    public List<JsonNode> expandAndFlatten(JsonNode node, Set<String> structuralNames) {
        // Expansion must run before flatten. Flattening {"data":{"u1":{"r":1},"u2":{"r":2}}}
        // directly promotes both children into one object, and the later value overwrites the
        // earlier, giving {"data":{"r":2}}.
        List<JsonNode> expanded = expandDynamicSiblings(node, structuralNames);
        List<JsonNode> result = new ArrayList<>(expanded.size());
        for (JsonNode n : expanded) {
            result.add(flatten(n, structuralNames));
        }
        return result;
    }

    /**
     * 재귀적으로 flatten 을 수행한다.
     *
     * @param source    원본 노드
     * @param target    결과를 담을 ObjectNode
     * @param structuralNames 구조적 필드명 집합
     */
    private void flattenRecursive(JsonNode source, ObjectNode target, Set<String> structuralNames) {
        Iterator<Map.Entry<String, JsonNode>> fields = source.properties().iterator();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            String key = field.getKey();
            JsonNode value = field.getValue();

            // A structural object gets its own child node, so its dynamic keys are promoted inside
            // that key rather than up to the outer level.
            if (structuralNames.contains(key)) {
                // 구조적 키: 유지하되, 내부에서 객체 타입의 동적 키만 승격
                if (value.isObject()) {
                    ObjectNode child = objectMapper.createObjectNode();
                    flattenRecursive(value, child, structuralNames);
                    target.set(key, child);
                } else {
                    target.set(key, value);
                }
            } else {
                // Promoted fields are written into the same target as their siblings, so a name
                // clash keeps the last one seen. Arrays are not objects, so they are copied whole
                // and never descended.
                if (value.isObject()) {
                    // 비구조적 + 객체: 동적 키 제거, 자식 필드를 현재 레벨로 승격
                    flattenRecursive(value, target, structuralNames);
                } else {
                    // 비객체 (DOUBLE, TEXT 등): 키와 값을 그대로 유지
                    target.set(key, value);
                }
            }
        }
    }

    /**
     * 동적 키가 2개 이상인 형제가 있으면 키별 문서를 분리한다.
     *
     * <p>구조적 키를 탐색하며, 동적 키가 2개 이상인 형제를 발견하면
     * 즉시 분리하고, 각 분리 문서에 대해 나머지 형제 레벨을 재귀적으로 처리한다.
     * 동적 키가 1개 이하인 레벨은 그대로 통과시킨다.
     *
     * @param node            단일 JSON 노드
     * @param structuralNames 스키마의 구조적 필드명 집합
     * @return 분리된 노드 목록 (분리 없으면 단일)
     */
    private List<JsonNode> expandDynamicSiblings(JsonNode node, Set<String> structuralNames) {
        // Scalars and arrays pass through unexpanded.
        if (!node.isObject()) {
            return List.of(node);
        }

        for (Map.Entry<String, JsonNode> field : node.properties()) {
            String key = field.getKey();
            JsonNode value = field.getValue();

            // Only object values of structural keys directly under this node are scanned for
            // dynamic children.
            if (!structuralNames.contains(key) || !value.isObject()) {
                continue;
            }

            // 이 구조적 키의 자식에서 동적 키 수집
            List<Map.Entry<String, JsonNode>> dynamicChildren = new ArrayList<>();
            for (Map.Entry<String, JsonNode> child : value.properties()) {
                if (!structuralNames.contains(child.getKey()) && child.getValue().isObject()) {
                    dynamicChildren.add(child);
                }
            }

            if (dynamicChildren.size() <= 1) {
                continue;
            }

            // 동적 키 2개 이상 → 키별 분리
            List<JsonNode> result = new ArrayList<>(dynamicChildren.size());
            for (Map.Entry<String, JsonNode> dynChild : dynamicChildren) {
                // Each split works on a deep copy, so replacing the key in one copy leaves the
                // other copies and the input untouched.
                ObjectNode copy = (ObjectNode) node.deepCopy();
                ObjectNode singleChild = objectMapper.createObjectNode();
                singleChild.set(dynChild.getKey(), dynChild.getValue());
                copy.set(key, singleChild);

                // 이 분리 문서에 대해 나머지 형제 레벨 처리
                result.addAll(expandDynamicSiblings(copy, structuralNames));
            }
            // Returns after the first splitting key; the remaining keys were handled by the
            // recursive calls.
            return result;
        }

        return List.of(node);
    }
}
