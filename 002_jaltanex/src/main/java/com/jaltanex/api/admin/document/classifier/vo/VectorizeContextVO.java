package com.jaltanex.api.admin.document.classifier.vo;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** Per-document context: file name, path and field classification. */
@Getter
@AllArgsConstructor
public class VectorizeContextVO {

    /**
     * All fields are final and only getters exist, so the context cannot change after
     * construction.
     */
    private final String fileName;
    private final String path;
    private final FieldClassificationVO classification;
}
