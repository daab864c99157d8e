/*
 * Wraps an OpenSearch more_like_this query that finds documents resembling the given texts within
 * the given fields.
 */
package com.jaltanex.egovframework.javaservice.esframework.esquery.must;

import org.opensearch.index.query.AbstractQueryBuilder;
import org.opensearch.index.query.MoreLikeThisQueryBuilder;
import org.opensearch.index.query.QueryBuilders;
import org.springframework.util.ObjectUtils;

public class MoreLikeThisMust extends Must<MoreLikeThisQueryBuilder> {
    private MoreLikeThisQueryBuilder moreLikeThisQueryBuilder;

    public MoreLikeThisMust(String[] likeTexts, String[] fields) {
        // A null or zero-length likeTexts array leaves the builder null; the null third argument
        // means no indexed documents are supplied as like items.
        if (!ObjectUtils.isEmpty(likeTexts)) {
            this.moreLikeThisQueryBuilder = QueryBuilders.moreLikeThisQuery(fields, likeTexts, null);
        }
    }

    @Override
    public AbstractQueryBuilder<MoreLikeThisQueryBuilder> abstractQueryBuilder() {
        return this.moreLikeThisQueryBuilder;
    }
}
