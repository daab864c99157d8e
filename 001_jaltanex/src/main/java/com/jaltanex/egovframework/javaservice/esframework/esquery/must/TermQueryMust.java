/*
 * Wraps an OpenSearch term query matching one exact value in one field; the generic T binds to the
 * termQuery(String, Object) overload, so any value type is accepted.
 */
package com.jaltanex.egovframework.javaservice.esframework.esquery.must;

import org.opensearch.index.query.AbstractQueryBuilder;
import org.opensearch.index.query.QueryBuilders;
import org.opensearch.index.query.TermQueryBuilder;

public class TermQueryMust extends Must<TermQueryBuilder> {
	private TermQueryBuilder termQueryBuilder;

	public <T> TermQueryMust(String name, T value) {
		// A null name or value leaves the builder null.
		if (name != null && value != null) {
			termQueryBuilder = QueryBuilders.termQuery(name, value);
		}
	}

	@Override
	public AbstractQueryBuilder<TermQueryBuilder> abstractQueryBuilder() {
		return termQueryBuilder;
	}
}
