package com.jaltanex.egovframework.javaservice.esframework.factory;

import com.jaltanex.egovframework.javaservice.esframework.factory.builder.AbstractQueryBuilder;
import com.jaltanex.egovframework.javaservice.esframework.factory.builder.SearchQueryBuilder;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SearchDocDTO;

import org.opensearch.data.client.orhlc.NativeSearchQuery;

/**
 * <pre>
 * 문서 검색 Query 객체를 생성하기 위한 Factory 입니다.
 * <pre/>
 */
public class SearchDocQueryFactory {

    private SearchDocQueryFactory() {
    }

    /**
     * The clauses, sorts and highlight come from the EsQuery the SimpleQuery attached to the
     * document in toSearchDoc; paging, search_after and field includes from the document itself.
     */
    public static AbstractQueryBuilder<NativeSearchQuery> searchDoc(SearchDocDTO searchDocDTO) {
        return SearchQueryBuilder.of(searchDocDTO, searchDocDTO.getEsQuery());
    }
}
