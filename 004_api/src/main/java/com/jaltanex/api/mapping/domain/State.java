/*
 * Stores a state's id and name in the state Redis keyspace, along with categoryMappingId, which
 * points to a category. The constructor is package-private, so code in other packages, such as
 * StateDTO, builds it through the Lombok builder.
 */
package com.jaltanex.api.mapping.domain;

import lombok.Builder;
import org.springframework.data.annotation.Id;
import org.springframework.data.redis.core.RedisHash;

@RedisHash("state")
public class State {
    @Id
    private String id;
    private String name;
    private String categoryMappingId;

    @Builder
    State(final String id, final String name, final String categoryMappingId) {
        this.id = id;
        this.name = name;
        this.categoryMappingId = categoryMappingId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCategoryMappingId() {
        return categoryMappingId;
    }
}
