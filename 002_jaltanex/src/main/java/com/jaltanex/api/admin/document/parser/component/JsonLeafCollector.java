package com.jaltanex.api.admin.document.parser.component;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * JsonNode 리프 수집기
 *
 * <p>리프는 스칼라 필드를 직접 가진 객체(레코드 1건)이다.
 * 스칼라 필드가 없는 컨테이너(uuid 키 맵, 배열)는 자식으로 내려가 리프를 찾는다.
 * <pre>
 * [{"success":true, "data":{"uuid1":{"r":1}}}]  → 리프 1개 (스칼라 success 를 가진 객체 전체)
 * {"uuid1":{"r":1}, "uuid2":{"r":2}}            → 리프 2개 ({"r":1}, {"r":2})
 * </pre>
 */
@Component
public class JsonLeafCollector {

    /**
     * 문서 순서대로 리프를 leaves 에 추가하되, leaves 크기가 count 에 이르면 멈춘다.
     */
    public void collectLeaves(JsonNode node, List<JsonNode> leaves, int count) {
        if (node == null || leaves.size() >= count || !node.isContainerNode()) {
            return;
        }
        if (node.isObject() && hasScalarField(node)) {
            leaves.add(node);
            return;
        }
        Iterator<JsonNode> children = node.elements();
        while (children.hasNext() && leaves.size() < count) {
            collectLeaves(children.next(), leaves, count);
        }
    }

    /**
     * 문서 순서대로 모든 리프를 leaves 에 추가한다.
     */
    public void collectAllLeaves(JsonNode node, List<JsonNode> leaves) {
        collectLeaves(node, leaves, Integer.MAX_VALUE);
    }

    private boolean hasScalarField(JsonNode node) {
        Iterator<JsonNode> values = node.elements();
        while (values.hasNext()) {
            if (values.next().isValueNode()) {
                return true;
            }
        }
        return false;
    }
}
