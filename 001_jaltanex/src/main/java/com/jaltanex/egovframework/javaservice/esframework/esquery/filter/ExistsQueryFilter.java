/*
 * Wraps an OpenSearch exists query on one field name, built once in the constructor and handed out
 * by abstractQueryBuilder.
 */
package com.jaltanex.egovframework.javaservice.esframework.esquery.filter;

import org.opensearch.index.query.AbstractQueryBuilder;
import org.opensearch.index.query.ExistsQueryBuilder;
import org.opensearch.index.query.QueryBuilders;

public class ExistsQueryFilter extends Filter<ExistsQueryBuilder> {
	private ExistsQueryBuilder existsQueryBuilder;

	public ExistsQueryFilter(String name) {
		// A null name leaves the builder null, so abstractQueryBuilder then returns null.
		if (name != null) {
			existsQueryBuilder = QueryBuilders.existsQuery(name);
		}
	}

	@Override
	public AbstractQueryBuilder<ExistsQueryBuilder> abstractQueryBuilder() {
		return existsQueryBuilder;
	}
}
