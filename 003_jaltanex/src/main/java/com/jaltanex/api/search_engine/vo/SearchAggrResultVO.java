/*
 * Holds an aggregation result: the total hits and a list of name-and-count pairs.
 */
package com.jaltanex.api.search_engine.vo;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Builder
@AllArgsConstructor
@Getter
@NoArgsConstructor
public class SearchAggrResultVO {
	/**
	 * This is a boxed Long, so it stays null when the builder omits it.
	 */
	private Long totalHits;
	private List<SearchDocFieldNameAndCount> docFieldNameAndCounts;
}
