/*
 * Contract for giving each field of some data a role, with a lenient pass and a stricter JSON-only
 * pass.
 */
package com.jaltanex.api.admin.document.classifier.component;

import com.jaltanex.api.admin.document.classifier.vo.FieldClassificationVO;
import com.fasterxml.jackson.databind.JsonNode;

public interface Classifier<T> {
    FieldClassificationVO classify(T data);

    FieldClassificationVO classifyStrict(JsonNode data);
}
