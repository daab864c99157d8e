/*
 * Extends SearchRequestDTO with a free-text search string, an OpenSearch Operator for that string,
 * start and end dates kept as strings, and one SearchConditionDTO filter.
 */
package com.jaltanex.api.search_engine.dto;

import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.SearchRequestDTO;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.opensearch.index.query.Operator;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class SearchDTO extends SearchRequestDTO {
    private String searchString;
    /**
     * Operator is the OpenSearch enum, with the values AND and OR.
     */
    private Operator searchStringOperator;
    private String startDate;
    private String endDate;
    private SearchConditionDTO filter;
}
