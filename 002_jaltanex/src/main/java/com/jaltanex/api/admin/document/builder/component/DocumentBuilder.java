/*
 * Contract for turning a list of items into Spring AI documents within one vectorize context.
 */
package com.jaltanex.api.admin.document.builder.component;

import com.jaltanex.api.admin.document.classifier.vo.VectorizeContextVO;

import java.util.List;

import org.springframework.ai.document.Document;

public interface DocumentBuilder<T> {
    List<Document> buildAll(List<T> items, VectorizeContextVO context);
}
