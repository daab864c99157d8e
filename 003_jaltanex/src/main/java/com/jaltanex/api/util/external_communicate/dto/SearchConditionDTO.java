/*
 * One filter condition pairing a name with a list of values; Lombok supplies a builder, accessors
 * and both constructors.
 */
package com.jaltanex.api.util.external_communicate.dto;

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
