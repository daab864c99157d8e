/*
 * Builds OpenSearch date histogram aggregations at a fixed calendar interval (day, week or month)
 * and hands each to AggregationQueryBuilder together with an EsQuery. The grouping field, alias
 * and sort order come from either a MainGroupDTO or a SingleValueGroupDTO; the two types share
 * only SearchDocDTO, so each has its own private constructor reading its own accessors. Callers go
 * through the static factories named after the interval.
 */
package com.jaltanex.egovframework.javaservice.esframework.factory.creator;

import com.jaltanex.egovframework.javaservice.esframework.esquery.EsQuery;
import com.jaltanex.egovframework.javaservice.esframework.factory.builder.AggregationQueryBuilder;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.MainGroupDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SingleValueGroupDTO;

import java.util.Optional;

import org.opensearch.search.aggregations.BucketOrder;
import org.opensearch.search.aggregations.bucket.histogram.DateHistogramAggregationBuilder;
import org.opensearch.search.aggregations.bucket.histogram.DateHistogramInterval;

public class DateAggregationQueryCreator extends AggregationQueryBuilder<DateHistogramAggregationBuilder> {
    private DateAggregationQueryCreator(MainGroupDTO mainGroupDTO, EsQuery esQuery, DateHistogramInterval dateHistogramInterval) {
        // The bucket name is the alias or "date_group_by_" plus the field; minDocCount 0 keeps
        // intervals without documents as zero-count buckets, and unlike the terms creator no size
        // is applied, so the inherited size setting has no effect here.
        super(mainGroupDTO, esQuery, new DateHistogramAggregationBuilder(Optional.ofNullable(mainGroupDTO.getMainFieldAlias()).orElseGet(() -> "date_group_by_" + mainGroupDTO.getMainField()))
	        .field(mainGroupDTO.getMainField())
	        .calendarInterval(dateHistogramInterval)
	        .minDocCount(0L)
	        .order(BucketOrder.count(mainGroupDTO.isAscending())));
    }

    private DateAggregationQueryCreator(SingleValueGroupDTO singleValueGroupDTO, EsQuery esQuery, DateHistogramInterval dateHistogramInterval) {
    	// Same construction as above, with every value read from the single-value DTO.
    	super(singleValueGroupDTO, esQuery, new DateHistogramAggregationBuilder(Optional.ofNullable(singleValueGroupDTO.getMainFieldAlias()).orElseGet(() -> "date_group_by_" + singleValueGroupDTO.getMainField()))
    				.field(singleValueGroupDTO.getMainField())
    				.calendarInterval(dateHistogramInterval)
    				.minDocCount(0L)
    				.order(BucketOrder.count(singleValueGroupDTO.isAscending())));
    }

    public static DateAggregationQueryCreator week(EsQuery esQuery) {
        // Passes an empty anonymous subclass of MainGroupDTO, so all grouping settings keep their
        // defaults.
        return new DateAggregationQueryCreator(new MainGroupDTO() {
        }, esQuery, DateHistogramInterval.WEEK);
    }

    public static DateAggregationQueryCreator week(MainGroupDTO mainGroupDTO, EsQuery esQuery) {
        return new DateAggregationQueryCreator(mainGroupDTO, esQuery, DateHistogramInterval.WEEK);
    }

    public static DateAggregationQueryCreator month(MainGroupDTO mainGroupDTO, EsQuery esQuery) {
        return new DateAggregationQueryCreator(mainGroupDTO, esQuery, DateHistogramInterval.MONTH);
    }

    public static DateAggregationQueryCreator day(EsQuery esQuery) {
        return new DateAggregationQueryCreator(new MainGroupDTO() {
        }, esQuery, DateHistogramInterval.DAY);
    }

    public static DateAggregationQueryCreator day(MainGroupDTO mainGroupDTO, EsQuery esQuery) {
        return new DateAggregationQueryCreator(mainGroupDTO, esQuery, DateHistogramInterval.DAY);
    }
    
    /**
     * Only the daily interval has an overload that accepts a SingleValueGroupDTO.
     */
    public static DateAggregationQueryCreator day(SingleValueGroupDTO singleValueGroupDTO, EsQuery esQuery) {
    	return new DateAggregationQueryCreator(singleValueGroupDTO, esQuery, DateHistogramInterval.DAY);
    }
}
