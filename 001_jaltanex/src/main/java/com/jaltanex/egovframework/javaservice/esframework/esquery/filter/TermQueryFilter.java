/*
 * Exact-value term filter on one field; Filter puts it in the bool query's filter part, and adds
 * nothing when the name or value is null.
 */
package com.jaltanex.egovframework.javaservice.esframework.esquery.filter;

import org.opensearch.index.query.AbstractQueryBuilder;
import org.opensearch.index.query.QueryBuilders;
import org.opensearch.index.query.TermQueryBuilder;

public class TermQueryFilter extends Filter<TermQueryBuilder> {
	private TermQueryBuilder termQueryBuilder;

	public <T> TermQueryFilter(String name, T value) {
		if (name != null && value != null) {
			// Term queries skip analysis, so the value must equal the indexed term exactly.
			termQueryBuilder = QueryBuilders.termQuery(name, value);
		}
	}

	@Override
	public AbstractQueryBuilder<TermQueryBuilder> abstractQueryBuilder() {
		return termQueryBuilder;
	}
}
