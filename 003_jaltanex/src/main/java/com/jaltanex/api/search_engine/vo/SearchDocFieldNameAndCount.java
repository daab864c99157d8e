/*
 * Holds one name-and-count entry of an aggregation result.
 */
package com.jaltanex.api.search_engine.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Builder
@AllArgsConstructor
@Getter
@NoArgsConstructor
public class SearchDocFieldNameAndCount {
	private String docFieldName;
	/**
	 * This is a primitive long, so it defaults to zero when unset.
	 */
	private long docCount;
}
