package com.jaltanex.egovframework.javaservice.esframework.factory.creator;

import com.jaltanex.egovframework.javaservice.esframework.esquery.EsQuery;
import com.jaltanex.egovframework.javaservice.esframework.factory.builder.AggregationQueryBuilder;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.MainGroupDTO;

import java.util.Optional;

import org.opensearch.search.aggregations.AggregationBuilders;
import org.opensearch.search.aggregations.metrics.SumAggregationBuilder;

/**
 * Top-level sum metric of the main field: one value, the sum of the values over the matched documents.
 * The result is a single bucket named after the alias, or "sum_by_" plus the field.
 */
public class AggregationQuerySumCreator extends AggregationQueryBuilder<SumAggregationBuilder> {
    private AggregationQuerySumCreator(MainGroupDTO mainGroupDTO, EsQuery esQuery) {
        super(mainGroupDTO, esQuery, AggregationBuilders
            .sum(Optional.ofNullable(mainGroupDTO.getMainFieldAlias()).orElseGet(() -> "sum_by_" + mainGroupDTO.getMainField()))
            .field(mainGroupDTO.getMainField()));
    }

    public static AggregationQuerySumCreator of(MainGroupDTO mainGroupDTO, EsQuery esQuery) {
        return new AggregationQuerySumCreator(mainGroupDTO, esQuery);
    }
}
