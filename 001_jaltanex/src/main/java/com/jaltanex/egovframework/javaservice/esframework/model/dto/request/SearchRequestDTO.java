/*
 * Holds paging options for a plain search: 10 results, page 0 and paging on by default.
 * searchAfter and includeFields stay null unless set.
 */
package com.jaltanex.egovframework.javaservice.esframework.model.dto.request;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class SearchRequestDTO {
    private int size = 10;
    private int page = 0;
    /**
     * For this boolean field Lombok generates isPaging() and setPaging().
     */
    private boolean isPaging = true;
    private List<Object> searchAfter;
    private String[] includeFields;
}
