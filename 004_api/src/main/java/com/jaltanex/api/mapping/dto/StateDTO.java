/*
 * Carries one state's id, name and categoryMappingId. toEntity converts it to a State through the
 * builder, and POST /mapping/state applies this to each element it receives.
 */
package com.jaltanex.api.mapping.dto;

import com.jaltanex.api.mapping.domain.State;

public class StateDTO {
    private String id;
    private String name;
    private String categoryMappingId;

    /**
     * Copies all three fields unchanged; null values reach the entity without any check.
     */
    public State toEntity() {
        return State.builder().id(id).name(name).categoryMappingId(categoryMappingId).build();
    }

    public StateDTO(final String id, final String name, final String categoryMappingId) {
        this.id = id;
        this.name = name;
        this.categoryMappingId = categoryMappingId;
    }

    /**
     * The no-arg constructor together with the setters allows property-based binding of request
     * bodies.
     */
    public StateDTO() {
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setCategoryMappingId(final String categoryMappingId) {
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
