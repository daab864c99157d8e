/*
 * Adds four aggregation-attaching steps to the query builder contract, to be run before building.
 */
package com.jaltanex.egovframework.javaservice.esframework.factory.builder;

public interface AggregationQuery<T> extends AbstractQueryBuilder<T>{

    void applyNestedAggregation();

    void applyCardinalityAggregation();

    void applyAggregation();

    void applyMetricAggregation();
}
