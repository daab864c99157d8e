/*
 * Abstract base for a user query, which subclasses build through Lombok's SuperBuilder. If a
 * caller does not set them, the builder fills in language "ko", the time of build and an empty
 * mutable metadata map.
 */
package com.jaltanex.egovframework.javaservice.aigenerate.l_query.model;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * <pre>
 * <b>1. UserQueryDTO.java 클래스 설명.</b>
 *
 * - 사용자 질의 정보를 나타내는 DTO
 *
 * </pre>
 */
@Getter
@NoArgsConstructor
@SuperBuilder
public abstract class UserQueryDTO {

    private String queryText;

    private String sessionId;

    @Builder.Default
    private String language = "ko";

    /**
     * This default is worked out each time an object is built, not once for the class.
     */
    @Builder.Default
    private LocalDateTime createdAt = LocalDateTime.now();

    @Builder.Default
    private Map<String, Object> metadata = new HashMap<>();

    /**
     * Puts the entry into the object's own map, overwriting any earlier value for the same key,
     * and returns this so that calls can be chained.
     */
    public UserQueryDTO addMetadata(String key, Object value) {
        this.metadata.put(key, value);
        return this;
    }

    /**
     * Text that is null, empty or only whitespace is invalid.
     */
    public boolean isValid() {
        return queryText != null && !queryText.isBlank();
    }

    @Override
    public String toString() {
        // Leaves metadata out of the string.
        return getClass().getSimpleName() +
                "{sessionId='" + sessionId + '\'' +
                ", language='" + language + '\'' +
                ", queryText='" + queryText + '\'' +
                ", createdAt=" + createdAt +
                '}';
    }
}
