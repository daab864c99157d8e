package com.jaltanex.api.admin.document.vectoriser.wrapper;

import com.jaltanex.api.admin.document.builder.component.JsonDocumentBuilder;
import com.jaltanex.api.admin.document.classifier.vo.VectorizeContextVO;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.function.Consumer;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.springframework.ai.document.Document;

/**
 * 배치 빌드 오케스트레이션 + 벡터 저장 위임
 * <p>
 * JsonNode 묶음(items)과 문맥(context) 관리는 JsonNodeBatch가 전담.
 * 이 클래스는 Document 생성(JsonDocumentBuilder 위임) + Vector Store 저장(saver 위임)만 조율.
 * <p>
 * 배치 크기: 50
 * <p>
 * 배치 단위로 saver를 통해 저장 → 메모리에 1배치만 유지
 */
@Slf4j
public class DocumentBatchWriter {

    private static final int BATCH_SIZE = 50;

    private final String fileName;
    private final Consumer<List<Document>> saver;
    private final JsonDocumentBuilder documentBuilder;
    private final JsonNodeBatch batch = new JsonNodeBatch();
    private final long startTime = System.currentTimeMillis();

    @Getter
    private int total;

    public DocumentBatchWriter(String fileName, Consumer<List<Document>> saver, JsonDocumentBuilder documentBuilder) {
        this.fileName = fileName;
        this.saver = saver;
        this.documentBuilder = documentBuilder;
    }

    /**
     * 자식 객체 추가.
     * 배치 문맥이 바뀌면 이전 배치를 flush한 후 새 문맥으로 전환한다.
     */
    public void add(JsonNode flatItem, VectorizeContextVO context) {
        // Contexts are compared by identity. Flushing first keeps each batch to a single context.
        if (!batch.belongsTo(context)) {
            flush();
        }
        batch.add(flatItem, context);
        // Flushing as soon as the size reaches 50 means a batch never holds more than 50 items.
        if (batch.isFull(BATCH_SIZE)) {
            flushAndLog();
        }
    }

    /**
     * 남은 배치 플러시
     */
    public void flush() {
        // Does nothing on an empty batch, so a second call or an unused writer saves nothing.
        if (batch.isEmpty()) return;

        int saved = buildAndSave();
        // total counts documents the builder produced, which need not equal the items added.
        total += saved;
        log.info("[Vectoriser] {} flush 완료 batch={}, 누적={}", fileName, saved, total);
    }

    /**
     * 생성 이후 경과 시간 반환 (초)
     */
    public long getElapsedSeconds() {
        // Truncated to whole seconds since construction.
        return (System.currentTimeMillis() - startTime) / 1000;
    }

    // ─────────────────────────────────────────────
    // Internal
    // ─────────────────────────────────────────────

    private void flushAndLog() {
        int saved = buildAndSave();
        total += saved;
        log.info("[Vectoriser] {} 배치 저장 완료 batch={}, 누적={}, 경과={}초",
                fileName, saved, total, getElapsedSeconds());
    }

    /**
     * 배치를 Document로 변환 후 Consumer에게 전달.
     * 배치 내 flatItem → Document 목록, 이후 saver.accept()
     */
    private int buildAndSave() {
        // Built before clear() because getItems() returns the live list.
        List<Document> documents = documentBuilder.buildAll(batch.getItems(), batch.getContext());
        // Cleared before saving, so if the saver throws, these items are not retried.
        batch.clear();
        if (documents.isEmpty()) return 0;

        saver.accept(documents);
        return documents.size();
    }
}
