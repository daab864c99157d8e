/*
 * Holds an aggregation search result: the total hit count and a list of document counts per field
 * name.
 */
package com.jaltanex.api.search_engine.model.vo;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@Getter
public class SearchAggrResultVO {
    private Long totalHits;
    private List<SearchDocFieldNameAndCount> docFieldNameAndCounts;
}
