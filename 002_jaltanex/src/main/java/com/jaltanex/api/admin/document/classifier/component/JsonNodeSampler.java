/*
 * Chooses the JSON objects to classify: a single object as it is, or only the object elements
 * among an array's first ten.
 */
package com.jaltanex.api.admin.document.classifier.component;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.springframework.stereotype.Component;

@Component
public class JsonNodeSampler {

    private final static int SAMPLE_SIZE = 10;

    public List<JsonNode> sample(JsonNode jsonData) {
        if(jsonData == null) return Collections.emptyList();

        if (jsonData.isArray()) {
            // The limit runs before the filter, so 3 strings followed by 20 objects yields just 7
            // objects.
            return StreamSupport.stream(jsonData.spliterator(), false)
                    .limit(SAMPLE_SIZE)
                    .filter(JsonNode::isObject)
                    .collect(Collectors.toList());
        } else if (jsonData.isObject()) {
            return Collections.singletonList(jsonData);
        }
        return Collections.emptyList();
    }

}
