/*
 * Supplies a match-all query, which matches every document; its builder is created unconditionally
 * in the constructor, so abstractQueryBuilder never returns null.
 */
package com.jaltanex.egovframework.javaservice.esframework.esquery.must;

import org.opensearch.index.query.AbstractQueryBuilder;
import org.opensearch.index.query.MatchAllQueryBuilder;
import org.opensearch.index.query.QueryBuilders;

public class MatchAllQueryMust extends Must<MatchAllQueryBuilder> {
	private final MatchAllQueryBuilder matchAllQueryBuilder;

	public <T> MatchAllQueryMust() {
		this.matchAllQueryBuilder = QueryBuilders.matchAllQuery();
	}

	@Override
	public AbstractQueryBuilder<MatchAllQueryBuilder> abstractQueryBuilder() {
		return matchAllQueryBuilder;
	}
}
