/*
 * Builds an OpenSearch terms query matching a field against any value in a list, under the MustNot
 * type, exposed through abstractQueryBuilder.
 */
package com.jaltanex.egovframework.javaservice.esframework.esquery.mustnot;

import java.util.List;

import org.opensearch.index.query.AbstractQueryBuilder;
import org.opensearch.index.query.QueryBuilders;
import org.opensearch.index.query.TermsQueryBuilder;

public class TermsQueryMustNot extends MustNot<TermsQueryBuilder> {
	private TermsQueryBuilder termsQueryBuilder;

	public TermsQueryMustNot(String name, List<?> value) {
		// A null name or a null list leaves the builder null.
		if (name != null && value != null) {
			termsQueryBuilder = QueryBuilders.termsQuery(name, value);
		}
	}

	@Override
	public AbstractQueryBuilder<TermsQueryBuilder> abstractQueryBuilder() {
		return termsQueryBuilder;
	}
}
