/*
 * Stores, in the almIssueStatus Redis keyspace, a link from one issue status to an ARMS state id.
 * The id is the scoped key built by MappingController. Values are set through the Lombok builder
 * or same-package code, since there are no setters.
 */
package com.jaltanex.api.mapping.domain;

import java.io.Serializable;

import lombok.Builder;
import org.springframework.data.annotation.Id;
import org.springframework.data.redis.core.RedisHash;

@RedisHash("almIssueStatus")
public class AlmIssueStatus implements Serializable {
    @Id
    private String id;
    private String name;
    /**
     * GET /mapping/category passes this value on to resolve a state category.
     */
    private String armsStateMappingId;

    @Builder
    AlmIssueStatus(final String id, final String name, final String armsStateMappingId) {
        this.id = id;
        this.name = name;
        this.armsStateMappingId = armsStateMappingId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArmsStateMappingId() {
        return armsStateMappingId;
    }
}
