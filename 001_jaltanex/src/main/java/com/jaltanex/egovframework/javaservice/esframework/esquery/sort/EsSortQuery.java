/*
 * Turns a list of sort descriptors into OpenSearch field sorts in the same order, built once at
 * construction and read back through sortBy.
 */
package com.jaltanex.egovframework.javaservice.esframework.esquery.sort;

import com.jaltanex.egovframework.javaservice.esframework.esquery.EsQuery;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SortDTO;

import java.util.List;
import java.util.stream.Collectors;

import org.opensearch.search.sort.FieldSortBuilder;
import org.opensearch.search.sort.SortBuilders;
import org.opensearch.search.sort.SortOrder;

public class EsSortQuery extends EsQuery {
	private final List<FieldSortBuilder> fieldSortBuilderList;

	public EsSortQuery(List<SortDTO> sortDTOS) {
		// Each SortDTO becomes one field sort; SortOrder.fromString accepts asc or desc in any
		// case, so "DESC" gives descending, and it throws for any other text. The list itself must
		// not be null.
		this.fieldSortBuilderList = sortDTOS.stream()
				.map(sortDTO -> SortBuilders.fieldSort(sortDTO.getField())
						.order(SortOrder.fromString(sortDTO.getSortType())))
				.collect(Collectors.toList());
	}

	/**
	 * Returns the list built in the constructor, not a copy.
	 */
	public List<FieldSortBuilder> sortBy() {
		return fieldSortBuilderList;
	}
}
