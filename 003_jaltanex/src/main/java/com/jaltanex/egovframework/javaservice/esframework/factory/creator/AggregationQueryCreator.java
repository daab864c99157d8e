/*
 * Wraps an OpenSearch terms aggregation, built from a MainGroupDTO, in the shared
 * AggregationQueryBuilder along with an EsQuery; the constructor is private, so instances come
 * only from the static of factories.
 */
package com.jaltanex.egovframework.javaservice.esframework.factory.creator;

import com.jaltanex.egovframework.javaservice.esframework.esquery.EsQuery;
import com.jaltanex.egovframework.javaservice.esframework.factory.builder.AggregationQueryBuilder;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.MainGroupDTO;

import java.util.Optional;

import org.opensearch.search.aggregations.AggregationBuilders;
import org.opensearch.search.aggregations.BucketOrder;
import org.opensearch.search.aggregations.bucket.terms.TermsAggregationBuilder;

public class AggregationQueryCreator extends AggregationQueryBuilder<TermsAggregationBuilder> {
    private AggregationQueryCreator(MainGroupDTO mainGroupDTO, EsQuery esQuery) {
        // The bucket name is the alias when one is set, else "group_by_" plus the field, so field
        // "status" with no alias gives "group_by_status"; bucket count is the inherited size
        // (10000 by default), and buckets sort by document count, ascending only when isAscending
        // is true.
        super(mainGroupDTO, esQuery, AggregationBuilders
            .terms(Optional.ofNullable(mainGroupDTO.getMainFieldAlias()).orElseGet(() -> "group_by_" + mainGroupDTO.getMainField()))
            .field(mainGroupDTO.getMainField())
            .size(mainGroupDTO.getSize())
            .order(BucketOrder.count(mainGroupDTO.isAscending())));
    }

    /**
     * Uses a fresh MainGroupDTO, so every setting keeps its default.
     */
    public static AggregationQueryCreator of(EsQuery esQuery) {
        return new AggregationQueryCreator(new MainGroupDTO(), esQuery);
    }

    public static AggregationQueryCreator of(MainGroupDTO mainGroupDTO, EsQuery esQuery) {
        return new AggregationQueryCreator(mainGroupDTO, esQuery);
    }
}
