/*
 * Stores a category id and name in the category Redis keyspace. It is the payload returned by GET
 * /mapping/category and is built through the Lombok builder.
 */
package com.jaltanex.api.mapping.domain;

import lombok.Builder;
import org.springframework.data.annotation.Id;
import org.springframework.data.redis.core.RedisHash;

@RedisHash("category")
public class StateCategory {
    @Id
    private String id;
    private String name;

    @Builder
    StateCategory(final String id, final String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
