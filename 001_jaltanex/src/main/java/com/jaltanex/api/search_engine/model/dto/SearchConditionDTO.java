/*
 * Pairs one condition name with a list of string values, and Lombok generates the builder,
 * accessors and constructors.
 */
package com.jaltanex.api.search_engine.model.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class SearchConditionDTO {
    private String name;
    private List<String> values;
}
