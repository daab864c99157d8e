package com.jaltanex.egovframework.javaservice.esframework.esquery.filter;

import org.opensearch.index.query.AbstractQueryBuilder;
import org.opensearch.index.query.QueryBuilders;
import org.opensearch.index.query.WildcardQueryBuilder;

public class WildCardQueryFilter extends Filter<WildcardQueryBuilder> {
	private WildcardQueryBuilder wildcardQueryBuilder;

	/**
	 * The pattern is used as given, so the caller puts the * and ? wildcards in it. A null name or
	 * pattern leaves the builder unset; a null caseInsensitive counts as false.
	 */
	public WildCardQueryFilter(String name, String pattern, Boolean caseInsensitive) {
		if (name != null && pattern != null) {
			wildcardQueryBuilder = QueryBuilders.wildcardQuery(name, pattern)
					.caseInsensitive(Boolean.TRUE.equals(caseInsensitive));
		}
	}

	@Override
	public AbstractQueryBuilder<WildcardQueryBuilder> abstractQueryBuilder() {
		return wildcardQueryBuilder;
	}
}
