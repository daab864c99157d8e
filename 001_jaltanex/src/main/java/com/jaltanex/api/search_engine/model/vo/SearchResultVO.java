/*
 * Wraps one search response for documents of type T: the total matching count and the Spring Data
 * Elasticsearch hits returned for it.
 */
package com.jaltanex.api.search_engine.model.vo;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.springframework.data.elasticsearch.core.SearchHit;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@Getter
public class SearchResultVO<T> {
    private Long totalResultDocs;
    private List<SearchHit<T>> searchResultDocs;
}
