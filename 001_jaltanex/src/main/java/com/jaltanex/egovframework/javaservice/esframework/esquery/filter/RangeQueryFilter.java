package com.jaltanex.egovframework.javaservice.esframework.esquery.filter;

import org.opensearch.index.query.AbstractQueryBuilder;
import org.opensearch.index.query.QueryBuilders;
import org.opensearch.index.query.RangeQueryBuilder;
import org.springframework.util.ObjectUtils;

/**
 * Range filter on one field, built in steps: of(field) then the bounds. Bounds are strings, so
 * dates ("2024-01-31") and date math ("now-3M/d") both work. A null or empty bound is left out;
 * with no bound at all the filter adds nothing, rather than matching only documents that have the
 * field.
 */
public class RangeQueryFilter extends Filter<RangeQueryBuilder> {
	private final RangeQueryBuilder rangeQueryBuilder;
	private boolean bounded;

	private RangeQueryFilter(String name) {
		this.rangeQueryBuilder = QueryBuilders.rangeQuery(name);
	}

	public static RangeQueryFilter of(String name) {
		return new RangeQueryFilter(name);
	}

	/**
	 * Both ends are inclusive; a date without a time on the upper end covers that whole day.
	 */
	public RangeQueryFilter betweenDate(String from, String to) {
		return gte(from).lte(to);
	}

	public RangeQueryFilter gte(String from) {
		if (!ObjectUtils.isEmpty(from)) {
			rangeQueryBuilder.gte(from);
			bounded = true;
		}
		return this;
	}

	private RangeQueryFilter lte(String to) {
		if (!ObjectUtils.isEmpty(to)) {
			rangeQueryBuilder.lte(to);
			bounded = true;
		}
		return this;
	}

	public RangeQueryFilter lt(String to) {
		if (!ObjectUtils.isEmpty(to)) {
			rangeQueryBuilder.lt(to);
			bounded = true;
		}
		return this;
	}

	@Override
	public AbstractQueryBuilder<RangeQueryBuilder> abstractQueryBuilder() {
		return bounded ? rangeQueryBuilder : null;
	}
}
