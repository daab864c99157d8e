package com.jaltanex.api.admin.document.parser.component;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * JsonParser 기반 리프 수집기
 * 최종 리프 객체를 단위수로 수집하는 역할
 */
@Component
@Slf4j
@RequiredArgsConstructor
public class JsonLeafReader {
    /**
     * The caller has already consumed the section's START_OBJECT, so reading starts at depth 1.
     * Depth 2 is inside one entry of the section.
     */
    private static final int DEPTH_SECTION = 1;
    private static final int DEPTH_ENTRY = 2;

    private final ObjectMapper objectMapper;
    private final JsonLeafCollector jsonLeafCollector;

    /**
     * JsonParser로 커서 위치에서 count개 엔트리를 수집하여 JsonNode 목록 반환
     *
     * <p>count 값은 안정적으로 스키마를 감지하기 위한 값
     * count 개수 이상을 리프를 수집하더라도 기존 스키마 패턴과 일치하는 경우와 신규 패턴이 있는 경우의 처리를 함께 수행
     * <ul>
     *   <li>count 도달 전 모든 엔트리: 바로 수집</li>
     *   <li>count 도달 후 필드 패턴이 신규 필드 1개 이상 존재 시: 최대 count개 추가 수집</li>
     * </ul>
     *
     * <p>섹션 종료 시 즉시 탈출
     *
     * <p>key-value 매핑 스타일 지원
     * <pre>
     * "ufc": {
     *     "uuid-111": {"year": "2020", "fight": {"category": "LW", "desc": "..."}}
     *     "uuid-222": {"year": "2020", "fight": {"category": "WW", "desc": "..."}}
     * }
     * </pre>
     * 엔트리 레벨 FIELD_NAME 이후 nextToken()으로 값 타입을 확인하여 객체 값만 리프로 읽음
     * uuid 키는 생략하고, 엔트리 내 스칼라 값(parent context)을 자식 리프에 병합
     *
     * <p>중첩 depth 체크 추적 처리
     * 처리 시점에 JsonParser의 실제 현재 위치를 추적하여 START_OBJECT에서 depth 증가, END_OBJECT에서 depth 감소
     * <ul>
     *   <li>depth=DEPTH_SECTION: 섹션 루트 → 종료 시 탈출</li>
     *   <li>depth=DEPTH_ENTRY: 엔트리 레벨 → 스칼라 수집 / 객체 자식 읽기</li>
     *   <li>depth>DEPTH_ENTRY: 엔트리 내부 구조 → 처리 안 함 (nextToken만 소비)</li>
     * </ul>
     * 엔트리 수 카운터 대신 depth로 엔트리 범위 판별
     *
     * @param parser JsonParser (START_OBJECT 직후 위치)
     * @param count  샘플 엔트리 수 / 리프 추출 개수
     * @return 리프 JsonNode 목록
     */
    public List<JsonNode> read(JsonParser parser, int count) throws Exception {
        List<JsonNode> leaves = new ArrayList<>();
        Set<String> seenFields = new HashSet<>();
        int depth = DEPTH_SECTION;
        ObjectNode entryPrimitives = null;
        boolean needsSample = false;
        boolean foundNewFields = false;
        int additionalCount = 0;

        while (parser.nextToken() != null) {
            JsonToken token = parser.currentToken();

            // START and END tokens are counted before the skip checks below, so depth stays
            // correct even while tokens are being skipped.
            if (token == JsonToken.START_OBJECT) {
                depth++;
                continue;
            }

            if (token == JsonToken.END_OBJECT) {
                // Depth 0 is the section's own closing brace. The parser is left on it, so the
                // caller resumes after the section.
                if (--depth == 0) {
                    break;
                }
                // Returning to depth 1 means an entry just closed. Its scalars are dropped so they
                // do not merge into the next entry. Once count is reached, each entry boundary
                // reopens a window to check the next object for unseen field names.
                if (depth == DEPTH_SECTION) {
                    entryPrimitives = null;
                    if (leaves.size() >= count) {
                        needsSample = true;
                        foundNewFields = false;
                        additionalCount = 0;
                        log.info("[LeafReader] 서브섹션 경계 감지 → needsSample=true, leaves={}", leaves.size());
                    }
                }
                continue;
            }

            // count 도달 & 새 필드 확인 완료 → 스킵
            if (leaves.size() >= count && !needsSample) {
                continue;
            }

            // Only field names directly inside an entry are handled. Deeper objects are either
            // read whole below or just walked by depth.
            if (token != JsonToken.FIELD_NAME || depth != DEPTH_ENTRY) {
                continue;
            }

            String fieldName = parser.currentName();
            parser.nextToken(); // 밸류로 이동하여 타입 확인

            if (parser.currentToken() == JsonToken.START_OBJECT) {
                // readTree consumes through the matching END_OBJECT, so the loop never sees it.
                // The increment and decrement keep depth balanced.
                depth++;
                JsonNode node = objectMapper.readTree(parser); // START_OBJECT에서 호출하여 END_OBJECT까지 자동 소비
                depth--;

                // seenFields is rebuilt from every leaf collected so far, not just the new ones.
                if (leaves.size() < count) {
                    collectWithMerge(node, entryPrimitives, leaves, count);
                    for (JsonNode leaf : leaves) {
                        collectFieldNamesRecursive(leaf, seenFields);
                    }
                } else if (needsSample) {
                    // Only the first object in a window is tested. If it has no unseen names, the
                    // window closes until the next entry boundary.
                    if (!foundNewFields) {
                        Set<String> nodeFields = new HashSet<>();
                        collectFieldNamesRecursive(node, nodeFields);
                        nodeFields.removeAll(seenFields);
                        if (nodeFields.isEmpty()) {
                            log.info("[LeafReader] 새 필드 없음 → needsSample=false");
                            needsSample = false;
                            continue;
                        }
                        foundNewFields = true;
                        seenFields.addAll(nodeFields);
                        log.info("[LeafReader] 새 필드 발견: {}", nodeFields);
                    }
                    // After new fields are found, all leaves of each object are taken without
                    // limit. The window closes after count objects, so leaves may exceed count.
                    collectWithMerge(node, entryPrimitives, leaves, Integer.MAX_VALUE);
                    additionalCount++;
                    log.info("[LeafReader] 추가 수집: additionalCount={}, leaves={}", additionalCount, leaves.size());
                    if (additionalCount >= count) {
                        needsSample = false;
                    }
                }
            } else if (parser.currentToken().isScalarValue()) {
                if (entryPrimitives == null) {
                    entryPrimitives = objectMapper.createObjectNode();
                }
                // Values are stored as text, so 2020, true and null become "2020", "true" and
                // "null". Only scalars that precede an object in the entry are merged into that
                // object's leaves.
                entryPrimitives.put(fieldName, parser.getText());
            }
        }

        log.info("[LeafReader] 최종 leaves={}, seenFields={}", leaves.size(), seenFields.size());
        return leaves;
    }

    /**
     * 노드의 직접 필드명을 재귀적으로 수집
     * 객체가 아닌 노드(배열 포함)는 탐색하지 않음
     *
     * @param node   탐색 대상 JsonNode
     * @param names  수집할 필드명 Set (재귀로 누적)
     */
    private void collectFieldNamesRecursive(JsonNode node, Set<String> names) {
        if (!node.isObject()) {
            return;
        }
        // Bare names are collected, not paths, so the same name at two depths counts once. Arrays
        // are not descended.
        Iterator<String> fieldNames = node.fieldNames();
        while (fieldNames.hasNext()) {
            names.add(fieldNames.next());
        }
        Iterator<JsonNode> children = node.elements();
        while (children.hasNext()) {
            collectFieldNamesRecursive(children.next(), names);
        }
    }

    /**
     * 엔트리 수준에서 수집된 스칼라 값(parent context)을 각 리프 객체에 병합한 후 collectLeaves에 위임
     *
     * <p>key-value 스타일에서 uuid 키에 속하는 스칼라 값(예: "year": "2020")을
     * 각 리프 객체(예: {"category":"LW", "desc":"..."})에 추가하여
     * 리프가 자신이 속한 엔트리의 컨텍스트를 갖도록 보존
     *
     * @param node            리프 JsonNode
     * @param entryPrimitives 엔트리 레벨 스칼라 값 (병합 대상, null 가능)
     * @param leaves          결과 수집 리스트
     * @param count           수집할 리프 수 제한
     */
    private void collectWithMerge(JsonNode node, ObjectNode entryPrimitives,
                                    List<JsonNode> leaves, int count) {
        if (entryPrimitives != null && node.isObject()) {
            // The scalars are copied because they are reused for every object in the same entry.
            // setAll lets leaf fields win on a name clash.
            ObjectNode merged = entryPrimitives.deepCopy();
            merged.setAll((ObjectNode) node);
            jsonLeafCollector.collectLeaves(merged, leaves, count);
        } else {
            jsonLeafCollector.collectLeaves(node, leaves, count);
        }
    }
}
