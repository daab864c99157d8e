/*
 * Declares one hook by which subclasses write their clauses into a supplied BoolQueryBuilder.
 */
package com.jaltanex.egovframework.javaservice.esframework.esquery.bool;

import org.opensearch.index.query.BoolQueryBuilder;

public abstract class EsBoolQuery {
	public abstract void boolQueryBuilder(BoolQueryBuilder boolQueryBuilder);
}
