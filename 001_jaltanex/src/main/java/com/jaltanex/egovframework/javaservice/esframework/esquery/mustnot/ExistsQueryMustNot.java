/*
 * Builds an OpenSearch exists query for one field under the MustNot type, returned by
 * abstractQueryBuilder.
 */
package com.jaltanex.egovframework.javaservice.esframework.esquery.mustnot;

import org.opensearch.index.query.AbstractQueryBuilder;
import org.opensearch.index.query.ExistsQueryBuilder;
import org.opensearch.index.query.QueryBuilders;

public class ExistsQueryMustNot extends MustNot<ExistsQueryBuilder> {
	private ExistsQueryBuilder existsQueryBuilder;

	public ExistsQueryMustNot(String name) {
		// A null name leaves the builder null, which abstractQueryBuilder then returns.
		if (name != null) {
			existsQueryBuilder = QueryBuilders.existsQuery(name);
		}
	}

	@Override
	public AbstractQueryBuilder<ExistsQueryBuilder> abstractQueryBuilder() {
		return existsQueryBuilder;
	}
}
