/*
 * Carries a search's paging options: ten results on page zero with paging on by default. It also
 * holds an optional search-after cursor and a field list.
 */
package com.jaltanex.egovframework.javaservice.esframework.model.dto.request;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class SearchRequestDTO {

	private int size = 10;

	private int page = 0;

	private boolean isPaging = true;

	private List<Object> searchAfter;

	private String[] fieldIncludes;

	/**
	 * The same field includes under the name the engine services set (includeFields).
	 */
	public String[] getIncludeFields() {
		return fieldIncludes;
	}

	/**
	 * Writes the same array that setFieldIncludes writes.
	 */
	public void setIncludeFields(String[] includeFields) {
		this.fieldIncludes = includeFields;
	}
}
