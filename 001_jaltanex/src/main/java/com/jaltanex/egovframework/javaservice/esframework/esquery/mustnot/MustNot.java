package com.jaltanex.egovframework.javaservice.esframework.esquery.mustnot;

import com.jaltanex.egovframework.javaservice.esframework.esquery.bool.EsBoolQuery;

import org.opensearch.index.query.AbstractQueryBuilder;
import org.opensearch.index.query.BoolQueryBuilder;

/**
 * Base of the mustNot clauses: the clause's query goes into the bool query's mustNot part. A clause
 * whose input left its builder unset (null) adds nothing.
 */
public abstract class MustNot<T extends AbstractQueryBuilder<T>> extends EsBoolQuery {

	public abstract AbstractQueryBuilder<T> abstractQueryBuilder();

	@Override
	public void boolQueryBuilder(BoolQueryBuilder boolQueryBuilder) {
		AbstractQueryBuilder<T> queryBuilder = abstractQueryBuilder();
		if (queryBuilder != null) {
			boolQueryBuilder.mustNot(queryBuilder);
		}
	}
}
