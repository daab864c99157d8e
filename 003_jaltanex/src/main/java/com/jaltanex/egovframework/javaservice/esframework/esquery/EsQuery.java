/*
 * Abstract holder, with Lombok getters and setters, for the three OpenSearch parts a finished
 * query carries: highlight settings, one bool query and a list of field sorts.
 */
package com.jaltanex.egovframework.javaservice.esframework.esquery;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.opensearch.index.query.BoolQueryBuilder;
import org.opensearch.search.fetch.subphase.highlight.HighlightBuilder;
import org.opensearch.search.sort.FieldSortBuilder;

@Getter
@Setter
public abstract class EsQuery {

    private HighlightBuilder highlightBuilder;

    private BoolQueryBuilder boolQueryBuilder;

    private List<FieldSortBuilder> sortBuilders;

}
