package com.jaltanex.egovframework.javaservice.esframework.factory.creator;

import com.jaltanex.egovframework.javaservice.esframework.esquery.EsQuery;
import com.jaltanex.egovframework.javaservice.esframework.factory.builder.AggregationQueryBuilder;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.MainGroupDTO;

import java.util.Optional;

import org.opensearch.search.aggregations.AggregationBuilders;
import org.opensearch.search.aggregations.metrics.ValueCountAggregationBuilder;

/**
 * Top-level count metric of the main field: one value, the number of values over the matched documents.
 * The result is a single bucket named after the alias, or "count_by_" plus the field.
 */
public class AggregationQueryCountCreator extends AggregationQueryBuilder<ValueCountAggregationBuilder> {
    private AggregationQueryCountCreator(MainGroupDTO mainGroupDTO, EsQuery esQuery) {
        super(mainGroupDTO, esQuery, AggregationBuilders
            .count(Optional.ofNullable(mainGroupDTO.getMainFieldAlias()).orElseGet(() -> "count_by_" + mainGroupDTO.getMainField()))
            .field(mainGroupDTO.getMainField()));
    }

    public static AggregationQueryCountCreator of(MainGroupDTO mainGroupDTO, EsQuery esQuery) {
        return new AggregationQueryCountCreator(mainGroupDTO, esQuery);
    }
}
