/*
 * A Serializable pair of an id and a name, exposed through getters only and set through the
 * builder or the all-args constructor.
 */
package com.jaltanex.api.issue.almapi.model.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ArmsStateCategoryDTO implements Serializable {
    @Getter
    private String id;

    @Getter
    private String name;
}
