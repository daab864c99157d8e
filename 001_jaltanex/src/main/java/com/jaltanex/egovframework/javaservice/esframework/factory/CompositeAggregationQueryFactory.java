/*
 * Builds a search query whose only aggregation is one composite aggregation described by a
 * CompositeGroupDTO. The static composite method hands the DTO to the private constructor. That
 * constructor passes the DTO, its EsQuery and the finished aggregation up to
 * CompositeAggregationQueryBuilder. Each CompositeSourceDTO becomes either a monthly date
 * histogram source or a terms source, keeping its order, name and sort direction.
 */
package com.jaltanex.egovframework.javaservice.esframework.factory;

import com.jaltanex.egovframework.javaservice.esframework.factory.builder.AbstractQueryBuilder;
import com.jaltanex.egovframework.javaservice.esframework.factory.builder.CompositeAggregationQueryBuilder;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.CompositeGroupDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.CompositeSourceDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.DocFiledType;

import java.util.List;
import java.util.Optional;

import org.opensearch.data.client.orhlc.NativeSearchQuery;
import org.opensearch.search.aggregations.AggregationBuilders;
import org.opensearch.search.aggregations.bucket.composite.CompositeAggregationBuilder;
import org.opensearch.search.aggregations.bucket.composite.CompositeValuesSourceBuilder;
import org.opensearch.search.aggregations.bucket.composite.DateHistogramValuesSourceBuilder;
import org.opensearch.search.aggregations.bucket.composite.TermsValuesSourceBuilder;
import org.opensearch.search.aggregations.bucket.histogram.DateHistogramInterval;
import org.opensearch.search.sort.SortOrder;

/**
 * <pre>
 * Composite Aggregation Query 객체를 생성하기 위한 Factory 입니다.
 * <pre/>
 */
public class CompositeAggregationQueryFactory extends CompositeAggregationQueryBuilder {

    private CompositeAggregationQueryFactory(CompositeGroupDTO compositeGroupDTO) {
        // compositeAggregation has to be static because it runs as an argument to super, before
        // this instance exists.
        super(compositeGroupDTO, compositeGroupDTO.getEsQuery(), compositeAggregation(compositeGroupDTO));
    }

    /**
     * Construction is reached only through this method, so every instance has its aggregation
     * built from the same DTO it was given.
     */
    public static AbstractQueryBuilder<NativeSearchQuery> composite(CompositeGroupDTO compositeGroupDTO) {
        return new CompositeAggregationQueryFactory(compositeGroupDTO);
    }

    /**
     * One source per CompositeSourceDTO, in order; each bucket key holds one entry per source,
     * under its alias. The aggregation takes the name of its first source, so a bucket is read
     * back by that name, e.g. objectByName("monthly") gives the whole key map.
     */
    private static CompositeAggregationBuilder compositeAggregation(CompositeGroupDTO compositeGroupDTO) {
        List<CompositeValuesSourceBuilder<?>> sources = compositeGroupDTO.getSources().stream()
                .<CompositeValuesSourceBuilder<?>>map(CompositeAggregationQueryFactory::source)
                .toList();
        // With no sources the aggregation falls back to the name "composite", because there is no
        // first source to lend its name.
        String name = sources.isEmpty() ? "composite" : sources.get(0).name();
        // getSize is the composite size, so it caps how many buckets come back in one response;
        // the bucket list is not limited in any other way.
        return AggregationBuilders.composite(name, sources).size(compositeGroupDTO.getSize());
    }

    private static CompositeValuesSourceBuilder<?> source(CompositeSourceDTO sourceDTO) {
        // The alias, when set, becomes the source name and so the key in each bucket's key map.
        // For example, field "updated" with a null alias is keyed "updated".
        String name = Optional.ofNullable(sourceDTO.getFieldAlias()).orElse(sourceDTO.getField());
        // isAscending false gives descending bucket order for this source.
        SortOrder order = sourceDTO.isAscending() ? SortOrder.ASC : SortOrder.DESC;

        // HistogramMonth fields get one bucket per calendar month, keyed as a four-digit year and
        // two-digit month.
        if (sourceDTO.getDocFiledType() == DocFiledType.HistogramMonth) {
            return new DateHistogramValuesSourceBuilder(name)
                    .field(sourceDTO.getField())
                    .calendarInterval(DateHistogramInterval.MONTH)
                    .format("yyyy-MM")
                    .order(order);
        }
        // Any other DocFiledType groups on the field's raw values.
        return new TermsValuesSourceBuilder(name)
                .field(sourceDTO.getField())
                .order(order);
    }
}
