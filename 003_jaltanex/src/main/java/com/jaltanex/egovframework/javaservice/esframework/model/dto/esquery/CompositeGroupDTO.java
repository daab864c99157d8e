package com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Search document of a composite aggregation query: the sources, the after key of the page to
 * read, and the top hits kept per bucket (hitSize hits sorted on sortField, returning the include
 * fields).
 */
@Getter
@Setter
@NoArgsConstructor
public class CompositeGroupDTO extends SearchDocDTO {
    private List<CompositeSourceDTO> sources = new ArrayList<>();
    private Map<String, Object> afterKey;
    private int hitSize = 1;
    private String sortField;
    private boolean sortAscending;
    private boolean contentView;

    /**
     * The include fields are the search document's field includes, under the composite's name.
     */
    public String[] getIncludeFields() {
        return getFieldIncludes();
    }

    public void setIncludeFields(String[] includeFields) {
        setFieldIncludes(includeFields);
    }
}
