/*
 * Wraps an OpenSearch query_string query: of builds it from the text, operator optionally sets its
 * default operator and returns this for chaining, and abstractQueryBuilder hands out the result.
 */
package com.jaltanex.egovframework.javaservice.esframework.esquery.filter;

import org.opensearch.index.query.AbstractQueryBuilder;
import org.opensearch.index.query.Operator;
import org.opensearch.index.query.QueryBuilders;
import org.opensearch.index.query.QueryStringQueryBuilder;
import org.springframework.util.ObjectUtils;

public class QueryStringFilter extends Filter<QueryStringQueryBuilder> {
	private QueryStringQueryBuilder queryBuilder;

	private QueryStringFilter(String queryString) {
		// Spring's ObjectUtils.isEmpty counts both null and "" as empty, so either input leaves
		// queryBuilder null.
		if (!ObjectUtils.isEmpty(queryString)) {
			queryBuilder = QueryBuilders.queryStringQuery(queryString);
		}
	}

	public static QueryStringFilter of(String queryString) {
		return new QueryStringFilter(queryString);
	}

	public QueryStringFilter operator(Operator operator) {
		// Skipped when no query was built, so calling operator on an empty filter does not throw.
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
