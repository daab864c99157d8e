/*
 * Adds the four steps that attach sub-aggregations to a query builder.
 */
package com.jaltanex.egovframework.javaservice.esframework.factory.builder;

public interface AggregationQuery<T> extends AbstractQueryBuilder<T> {
	void applyNestedAggregation();
	void applyCardinalityAggregation();
	void applyAggregation();
	void applyMetricAggregation();
}
