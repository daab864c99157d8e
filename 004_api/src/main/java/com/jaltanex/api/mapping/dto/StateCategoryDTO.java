/*
 * Binds one item of the category request body and builds the StateCategory domain object from its
 * id and name.
 */
package com.jaltanex.api.mapping.dto;

import com.jaltanex.api.mapping.domain.StateCategory;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An item of the POST /mapping/category body.
 */
@Getter
@Setter
@NoArgsConstructor
public class StateCategoryDTO {
    private String id;
    private String name;

    public StateCategory toEntity() {
        return StateCategory.builder().id(id).name(name).build();
    }
}
