/*
 * Stores vector documents and removes those stored under a given path.
 */
package com.jaltanex.api.admin.vector.repository;

import java.util.List;

import org.springframework.ai.document.Document;

public interface VectorRepository {
    void save(List<Document> documents);
    void deleteByPath(String path);
}
