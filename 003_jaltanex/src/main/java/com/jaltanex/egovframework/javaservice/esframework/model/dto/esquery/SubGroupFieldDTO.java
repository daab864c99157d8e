package com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One sub-grouping level: the field to group on and the name its buckets are read back by.
 */
@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class SubGroupFieldDTO {
    private String subField;
    /**
     * Without an alias the aggregation is named "group_by_" plus the field.
     */
    private String subFieldAlias;
    /**
     * Defaults to false, so buckets sort by descending count.
     */
    private boolean isAscending;
    /**
     * Bucket count of this level; the same default as SearchDocDTO's size.
     */
    @Builder.Default
    private int size = 10000;
}
