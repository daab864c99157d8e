/*
 * Wraps an OpenSearch terms query that matches a field against any value in the given list.
 */
package com.jaltanex.egovframework.javaservice.esframework.esquery.filter;

import java.util.List;

import org.opensearch.index.query.AbstractQueryBuilder;
import org.opensearch.index.query.QueryBuilders;
import org.opensearch.index.query.TermsQueryBuilder;

public class TermsQueryFilter extends Filter<TermsQueryBuilder> {
	private TermsQueryBuilder termsQueryBuilder;

	public TermsQueryFilter(String name, List<?> value) {
		// If either argument is null no query is built, and abstractQueryBuilder returns null.
		if (name != null && value != null) {
			termsQueryBuilder = QueryBuilders.termsQuery(name, value);
		}
	}

	@Override
	public AbstractQueryBuilder<TermsQueryBuilder> abstractQueryBuilder() {
		return termsQueryBuilder;
	}
}
