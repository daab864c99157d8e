package com.jaltanex.api.admin.document.vectoriser.wrapper;

import com.jaltanex.api.admin.document.classifier.vo.VectorizeContextVO;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

/**
 * JsonNode 배치 파라미터 객체
 * <p>
 * items(ArrayList<JsonNode>)와 context(VectorizeContextVO)를 함께 보관.
 * DocumentBatchWriter의 책임(배치 빌드 오케스트레이션 + 벡터 저장)에 집중하도록 분리.
 * 이 클래스는 순수 상태 컨테이너(데이터 홀더)만 담당.
 */
public class JsonNodeBatch {

    private final List<JsonNode> items = new ArrayList<>();
    private VectorizeContextVO context;

    /**
     * 아이템 추가. 문맥은 마지막으로 추가된 항목의 문맥으로 갱신.
     */
    public void add(JsonNode item, VectorizeContextVO context) {
        // Callers check belongsTo() first, so overwriting keeps one context for every item in the
        // batch.
        this.context = context;
        items.add(item);
    }

    public boolean isFull(int batchSize) {
        return items.size() >= batchSize;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * 배치 문맥이 비어 있거나 주어진 문맥과 같은 인스턴스인지 확인.
     */
    public boolean belongsTo(VectorizeContextVO other) {
        // Identity, not equals(): two equal but distinct contexts count as different. A null
        // context marks a new or cleared batch, which accepts any context.
        return context == null || context == other;
    }

    public List<JsonNode> getItems() {
        // This is the live list, not a copy, so clear() empties what callers hold.
        return items;
    }

    public VectorizeContextVO getContext() {
        return context;
    }

    public void clear() {
        items.clear();
        context = null;
    }
}
