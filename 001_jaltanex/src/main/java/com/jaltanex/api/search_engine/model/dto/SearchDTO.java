/*
 * Extends SearchRequestDTO with a free-text query and its match operator, a date range held as
 * strings, and one name-values filter.
 */
package com.jaltanex.api.search_engine.model.dto;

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
    private String searchString; // 전체 검색 필드 쿼리
    /**
     * OpenSearch Operator, AND or OR, decides whether every term or any term must match.
     */
    private Operator searchStringOperator; // 전체검색 queryString 과 매칭시킬때 operator

    private String startDate;
    private String endDate;
    private SearchConditionDTO filter;
}
