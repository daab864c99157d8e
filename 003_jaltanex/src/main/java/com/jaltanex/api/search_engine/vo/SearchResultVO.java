/*
 * Generic search result that pairs the total matching document count with the Spring Data
 * Elasticsearch hits, each wrapping a T document.
 */
package com.jaltanex.api.search_engine.vo;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.springframework.data.elasticsearch.core.SearchHit;

@Builder
@AllArgsConstructor
@Getter
@NoArgsConstructor
public class SearchResultVO<T> {
	private Long totalResultDocs;
	private List<SearchHit<T>> searchResultDocs;
}
