/*
 * Search request with free text, start and end dates held as plain strings, and one filter
 * condition, built through Lombok.
 */
package com.jaltanex.api.util.external_communicate.dto;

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
public class SearchDTO {
	private String searchString;
	private String startDate;
	private String endDate;
	private SearchConditionDTO filter;
}
