/*
 * Holds one named filter with a list of string values, with Lombok builder, getters, setters and
 * both constructors.
 */
package com.jaltanex.api.search_engine.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class SearchConditionDTO {

    private String name;
    private List<String> values;

}
