/*
 * Wraps an OpenSearch query_string query created through of, with operator as an optional chained
 * step that sets the default operator before abstractQueryBuilder is read.
 */
package com.jaltanex.egovframework.javaservice.esframework.esquery.must;

import org.opensearch.index.query.AbstractQueryBuilder;
import org.opensearch.index.query.Operator;
import org.opensearch.index.query.QueryBuilders;
import org.opensearch.index.query.QueryStringQueryBuilder;

public class QueryStringMust extends Must<QueryStringQueryBuilder> {
	private QueryStringQueryBuilder queryBuilder;

	private QueryStringMust(String queryString) {
		// Only null is rejected here, so an empty string still produces a query, unlike the
		// isEmpty check in QueryStringFilter.
		if (queryString != null) {
			queryBuilder = QueryBuilders.queryStringQuery(queryString);
		}
	}

	public static QueryStringMust of(String queryString) {
		return new QueryStringMust(queryString);
	}

	public QueryStringMust operator(Operator operator) {
		if (operator != null && queryBuilder != null) {
			queryBuilder.defaultOperator(operator);
		}
		return this;
	}

	@Override
	public AbstractQueryBuilder<QueryStringQueryBuilder> abstractQueryBuilder() {
		return queryBuilder;
	}
}
