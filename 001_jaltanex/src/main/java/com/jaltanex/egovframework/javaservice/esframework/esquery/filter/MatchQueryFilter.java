package com.jaltanex.egovframework.javaservice.esframework.esquery.filter;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.opensearch.index.query.AbstractQueryBuilder;
import org.opensearch.index.query.MatchQueryBuilder;
import org.opensearch.index.query.QueryBuilders;
import org.springframework.util.ObjectUtils;

public class MatchQueryFilter extends Filter<MatchQueryBuilder> {
	private MatchQueryBuilder matchQueryBuilder;

	/**
	 * A null name or value leaves the builder unset, so abstractQueryBuilder returns null.
	 */
	public <T> MatchQueryFilter(String name, T value) {
		if (name != null && value != null) {
			matchQueryBuilder = QueryBuilders.matchQuery(name, value);
		}
	}

	/**
	 * The values are matched as one text joined by spaces; with the default OR operator a document
	 * matching any of them passes. A null or empty list leaves the builder unset.
	 */
	public <T> MatchQueryFilter(String name, List<T> values) {
		if (name != null && !ObjectUtils.isEmpty(values)) {
			matchQueryBuilder = QueryBuilders.matchQuery(name, values.stream()
					.filter(Objects::nonNull)
					.map(String::valueOf)
					.collect(Collectors.joining(" ")));
		}
	}

	@Override
	public AbstractQueryBuilder<MatchQueryBuilder> abstractQueryBuilder() {
		return matchQueryBuilder;
	}
}
