/*
 * Serializes any object to JSON with one shared ObjectMapper left at its default settings.
 */
package com.jaltanex.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Turns a DTO into the JSON text that is published.
 */
public final class DataSerializer {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private DataSerializer() {
    }

    public static String serialize(Object data) {
        try {
            return OBJECT_MAPPER.writeValueAsString(data);
        } catch (JsonProcessingException e) {
            // Jackson's checked failure is rethrown unchecked, naming the object's class and
            // keeping the cause.
            throw new IllegalArgumentException("Cannot serialize " + data.getClass().getName(), e);
        }
    }
}
