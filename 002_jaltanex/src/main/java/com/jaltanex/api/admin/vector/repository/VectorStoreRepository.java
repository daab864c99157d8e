/*
 * Backs VectorRepository with a Spring AI VectorStore: saving adds the documents as given, and
 * deletion removes documents through a metadata filter on the key path.
 */
package com.jaltanex.api.admin.vector.repository;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.ai.document.Document;
import org.springframework.ai.vectorstore.VectorStore;
import org.springframework.ai.vectorstore.filter.Filter;
import org.springframework.ai.vectorstore.filter.FilterExpressionBuilder;
import org.springframework.stereotype.Component;

@Slf4j
@RequiredArgsConstructor
@Component
public class VectorStoreRepository implements VectorRepository {
    private final VectorStore vectorStore;

    @Override
    public void save(List<Document> documents) {
        vectorStore.add(documents);
    }

    /**
     * Builds the filter path == given value. Any store error is logged and rethrown as
     * IllegalStateException, so a caller that deletes before saving stops without adding the new
     * documents.
     */
    @Override
    public void deleteByPath(String path) {
        FilterExpressionBuilder builder = new FilterExpressionBuilder();
        Filter.Expression filter = builder.eq("path", path).build();
        try {
            vectorStore.delete(filter);
            log.debug("기존 문서 삭제 완료 - path: {}", path);
        } catch (Exception e) {
            log.error("기존 문서 삭제 실패 - path: {}", path, e);
            throw new IllegalStateException("기존 문서 삭제 실패 - path: " + path, e);
        }
    }
}
