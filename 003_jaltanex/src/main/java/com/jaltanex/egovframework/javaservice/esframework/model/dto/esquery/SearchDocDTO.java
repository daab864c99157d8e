/*
 * Holds shared search settings: result size, page, paging flag, query, search-after values and
 * included fields.
 */
package com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery;

import com.jaltanex.egovframework.javaservice.esframework.esquery.EsQuery;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class SearchDocDTO {

    /**
     * These defaults hold only through the no-args constructor; the all-args one sets every field
     * as given.
     */
    private int size = 10000;

    private int page = 0;

    private boolean isPaging = true;

    private EsQuery esQuery;

    private List<Object> searchAfter;

    private String[] fieldIncludes;
}
