/*
 * Builds OpenSearch NativeSearchQuery objects for aggregations through static factory methods,
 * each returned as an AbstractQueryBuilder. Each method picks a creator: the plain, count or sum
 * creator, or a day, week or month creator from DateAggregationQueryCreator. It wraps that creator
 * in a private instance and runs one apply step on it (nested, flat, metric or cardinality) before
 * handing it back. The caller then calls create() or createForRecentTrue(), which forward to the
 * wrapped AggregationQuery. So the apply step has always run by the time a query is produced. The
 * one-argument overloads take the EsQuery from the DTO's own getEsQuery().
 */
package com.jaltanex.egovframework.javaservice.esframework.factory;

import com.jaltanex.egovframework.javaservice.esframework.esquery.EsQuery;
import com.jaltanex.egovframework.javaservice.esframework.factory.builder.AbstractQueryBuilder;
import com.jaltanex.egovframework.javaservice.esframework.factory.builder.AggregationQuery;
import com.jaltanex.egovframework.javaservice.esframework.factory.creator.AggregationQueryCountCreator;
import com.jaltanex.egovframework.javaservice.esframework.factory.creator.AggregationQueryCreator;
import com.jaltanex.egovframework.javaservice.esframework.factory.creator.AggregationQuerySumCreator;
import com.jaltanex.egovframework.javaservice.esframework.factory.creator.DateAggregationQueryCreator;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.MainGroupDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SingleValueGroupDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.entity.BaseEntity;

import org.opensearch.data.client.orhlc.NativeSearchQuery;

/**
 * <pre>
 * AggregationQuery 객체를 생성하기 위한 Factory 입니다.
 * <pre/>
 */
public class AggregationQueryFactory implements AbstractQueryBuilder<NativeSearchQuery> {

    /**
     * The wrapped creator holds all the state. The apply step changes it once inside the factory
     * method, and create() or createForRecentTrue() read it later. It is final and set only in the
     * constructor, so each returned builder owns exactly one configured query, and repeated
     * create() calls work on that same state.
     */
    private final AggregationQuery<NativeSearchQuery> aggregationQuery;

    /**
     * Private, so instances can only come from the static methods below. Every one of those runs
     * an apply step before returning, which means no caller can receive a builder whose
     * aggregation was never applied.
     */
    private AggregationQueryFactory(AggregationQuery<NativeSearchQuery> aggregationQuery) {
        this.aggregationQuery = aggregationQuery;
    }

    /**
     * Uses the plain AggregationQueryCreator with an EsQuery supplied separately from the DTO,
     * then applies the nested aggregation. This lets a caller group by mainGroupDTO while
     * filtering with a different EsQuery than the one the DTO carries.
     */
    public static AbstractQueryBuilder<NativeSearchQuery> nested(MainGroupDTO mainGroupDTO, EsQuery esQuery){
        AggregationQueryFactory subAggregationQueryCreator = new AggregationQueryFactory(AggregationQueryCreator.of(mainGroupDTO, esQuery));
        subAggregationQueryCreator.applyNestedAggregation();

        return subAggregationQueryCreator;
    }
    /**
     * Same as the two-argument nested, but the EsQuery comes from mainGroupDTO.getEsQuery(). That
     * call happens before the creator is built, so a null mainGroupDTO throws a
     * NullPointerException here.
     */
    public static AbstractQueryBuilder<NativeSearchQuery> nested(MainGroupDTO mainGroupDTO){
        AggregationQueryFactory subAggregationQueryCreator = new AggregationQueryFactory(AggregationQueryCreator.of(mainGroupDTO, mainGroupDTO.getEsQuery()));
        subAggregationQueryCreator.applyNestedAggregation();

        return subAggregationQueryCreator;
    }
    /**
     * Same nested apply step as nested(), but the creator is AggregationQueryCountCreator instead
     * of the plain one. The two-argument form uses the EsQuery given, not the DTO's.
     */
    public static AbstractQueryBuilder<NativeSearchQuery> nestedWithCount(MainGroupDTO mainGroupDTO, EsQuery esQuery){
        AggregationQueryFactory subAggregationQueryCreator = new AggregationQueryFactory(AggregationQueryCountCreator.of(mainGroupDTO, esQuery));
        subAggregationQueryCreator.applyNestedAggregation();
        return subAggregationQueryCreator;
    }
    /**
     * One-argument count variant; the EsQuery is read from the DTO, so mainGroupDTO must be
     * non-null.
     */
    public static AbstractQueryBuilder<NativeSearchQuery> nestedWithCount(MainGroupDTO mainGroupDTO){
        AggregationQueryFactory subAggregationQueryCreator = new AggregationQueryFactory(AggregationQueryCountCreator.of(mainGroupDTO, mainGroupDTO.getEsQuery()));
        subAggregationQueryCreator.applyNestedAggregation();
        return subAggregationQueryCreator;
    }
    /**
     * Nested apply step on AggregationQuerySumCreator; only the creator differs from nested() and
     * nestedWithCount().
     */
    public static AbstractQueryBuilder<NativeSearchQuery> nestedWithSum(MainGroupDTO mainGroupDTO, EsQuery esQuery){
        AggregationQueryFactory subAggregationQueryCreator = new AggregationQueryFactory(AggregationQuerySumCreator.of(mainGroupDTO, esQuery));
        subAggregationQueryCreator.applyNestedAggregation();
        return subAggregationQueryCreator;
    }
    public static AbstractQueryBuilder<NativeSearchQuery> nestedWithSum(MainGroupDTO mainGroupDTO){
        AggregationQueryFactory subAggregationQueryCreator = new AggregationQueryFactory(AggregationQuerySumCreator.of(mainGroupDTO, mainGroupDTO.getEsQuery()));
        subAggregationQueryCreator.applyNestedAggregation();
        return subAggregationQueryCreator;
    }
    /**
     * Nested apply step on the creator returned by DateAggregationQueryCreator.day. The week and
     * month variants below differ only in which DateAggregationQueryCreator method is called.
     */
    public static AbstractQueryBuilder<NativeSearchQuery> nestedWithDay(MainGroupDTO mainGroupDTO, EsQuery esQuery){
        AggregationQueryFactory subAggregationQueryCreator = new AggregationQueryFactory(DateAggregationQueryCreator.day(mainGroupDTO, esQuery));
        subAggregationQueryCreator.applyNestedAggregation();
        return subAggregationQueryCreator;
    }
    public static AbstractQueryBuilder<NativeSearchQuery> nestedWithDay(MainGroupDTO mainGroupDTO){
        AggregationQueryFactory subAggregationQueryCreator = new AggregationQueryFactory(DateAggregationQueryCreator.day(mainGroupDTO, mainGroupDTO.getEsQuery()));
        subAggregationQueryCreator.applyNestedAggregation();
        return subAggregationQueryCreator;
    }

    /**
     * Nested apply step on DateAggregationQueryCreator.week, using the EsQuery passed in.
     */
    public static AbstractQueryBuilder<NativeSearchQuery> nestedWithWeek(MainGroupDTO mainGroupDTO, EsQuery esQuery){
        AggregationQueryFactory subAggregationQueryCreator = new AggregationQueryFactory(DateAggregationQueryCreator.week(mainGroupDTO, esQuery));
        subAggregationQueryCreator.applyNestedAggregation();
        return subAggregationQueryCreator;
    }
    public static AbstractQueryBuilder<NativeSearchQuery> nestedWithWeek(MainGroupDTO mainGroupDTO){
        AggregationQueryFactory subAggregationQueryCreator = new AggregationQueryFactory(DateAggregationQueryCreator.week(mainGroupDTO, mainGroupDTO.getEsQuery()));
        subAggregationQueryCreator.applyNestedAggregation();
        return subAggregationQueryCreator;
    }

    /**
     * Nested apply step on DateAggregationQueryCreator.month, using the EsQuery passed in.
     */
    public static AbstractQueryBuilder<NativeSearchQuery> nestedWithMonth(MainGroupDTO mainGroupDTO, EsQuery esQuery){
        AggregationQueryFactory subAggregationQueryCreator = new AggregationQueryFactory(DateAggregationQueryCreator.month(mainGroupDTO, esQuery));
        subAggregationQueryCreator.applyNestedAggregation();
        return subAggregationQueryCreator;
    }
    public static AbstractQueryBuilder<NativeSearchQuery> nestedWithMonth(MainGroupDTO mainGroupDTO){
        AggregationQueryFactory subAggregationQueryCreator = new AggregationQueryFactory(DateAggregationQueryCreator.month(mainGroupDTO, mainGroupDTO.getEsQuery()));
        subAggregationQueryCreator.applyNestedAggregation();
        return subAggregationQueryCreator;
    }

    /**
     * The flat family mirrors the nested family creator for creator, but calls applyAggregation
     * instead of applyNestedAggregation. Choosing flat over nested changes only that one call. For
     * example, flat(dto, q) and nested(dto, q) build the same AggregationQueryCreator.of(dto, q)
     * and differ only in the apply step.
     */
    public static AbstractQueryBuilder<NativeSearchQuery> flat(MainGroupDTO mainGroupDTO, EsQuery esQuery){
        AggregationQueryFactory subAggregationQueryCreator = new AggregationQueryFactory(AggregationQueryCreator.of(mainGroupDTO, esQuery));
        subAggregationQueryCreator.applyAggregation();
        return subAggregationQueryCreator;
    }
    public static AbstractQueryBuilder<NativeSearchQuery> flat(MainGroupDTO mainGroupDTO){
        AggregationQueryFactory subAggregationQueryCreator = new AggregationQueryFactory(AggregationQueryCreator.of(mainGroupDTO, mainGroupDTO.getEsQuery()));
        subAggregationQueryCreator.applyAggregation();
        return subAggregationQueryCreator;
    }
    /**
     * Flat apply step on AggregationQueryCountCreator.
     */
    public static AbstractQueryBuilder<NativeSearchQuery> flatWithCount(MainGroupDTO mainGroupDTO, EsQuery esQuery){
        AggregationQueryFactory subAggregationQueryCreator = new AggregationQueryFactory(AggregationQueryCountCreator.of(mainGroupDTO, esQuery));
        subAggregationQueryCreator.applyAggregation();
        return subAggregationQueryCreator;
    }
    public static AbstractQueryBuilder<NativeSearchQuery> flatWithCount(MainGroupDTO mainGroupDTO){
        AggregationQueryFactory subAggregationQueryCreator = new AggregationQueryFactory(AggregationQueryCountCreator.of(mainGroupDTO, mainGroupDTO.getEsQuery()));
        subAggregationQueryCreator.applyAggregation();
        return subAggregationQueryCreator;
    }

    /**
     * Flat apply step on AggregationQuerySumCreator.
     */
    public static AbstractQueryBuilder<NativeSearchQuery> flatWithSum(MainGroupDTO mainGroupDTO, EsQuery esQuery){
        AggregationQueryFactory subAggregationQueryCreator = new AggregationQueryFactory(AggregationQuerySumCreator.of(mainGroupDTO, esQuery));
        subAggregationQueryCreator.applyAggregation();
        return subAggregationQueryCreator;
    }

    public static AbstractQueryBuilder<NativeSearchQuery> flatWithSum(MainGroupDTO mainGroupDTO){
        AggregationQueryFactory subAggregationQueryCreator = new AggregationQueryFactory(AggregationQuerySumCreator.of(mainGroupDTO, mainGroupDTO.getEsQuery()));
        subAggregationQueryCreator.applyAggregation();
        return subAggregationQueryCreator;
    }
    /**
     * Flat apply step on the day creator; the week and month methods below change only the
     * DateAggregationQueryCreator call.
     */
    public static AbstractQueryBuilder<NativeSearchQuery> flatWithDay(MainGroupDTO mainGroupDTO, EsQuery esQuery){
        AggregationQueryFactory subAggregationQueryCreator = new AggregationQueryFactory(DateAggregationQueryCreator.day(mainGroupDTO, esQuery));
        subAggregationQueryCreator.applyAggregation();
        return subAggregationQueryCreator;
    }
    public static AbstractQueryBuilder<NativeSearchQuery> flatWithDay(MainGroupDTO mainGroupDTO){
        AggregationQueryFactory subAggregationQueryCreator = new AggregationQueryFactory(DateAggregationQueryCreator.day(mainGroupDTO, mainGroupDTO.getEsQuery()));
        subAggregationQueryCreator.applyAggregation();
        return subAggregationQueryCreator;
    }

    /**
     * Flat apply step on the week creator.
     */
    public static AbstractQueryBuilder<NativeSearchQuery> flatWithWeek(MainGroupDTO mainGroupDTO, EsQuery esQuery){
        AggregationQueryFactory subAggregationQueryCreator = new AggregationQueryFactory(DateAggregationQueryCreator.week(mainGroupDTO, esQuery));
        subAggregationQueryCreator.applyAggregation();
        return subAggregationQueryCreator;
    }
    public static AbstractQueryBuilder<NativeSearchQuery> flatWithWeek(MainGroupDTO mainGroupDTO){
        AggregationQueryFactory subAggregationQueryCreator = new AggregationQueryFactory(DateAggregationQueryCreator.week(mainGroupDTO, mainGroupDTO.getEsQuery()));
        subAggregationQueryCreator.applyAggregation();
        return subAggregationQueryCreator;
    }

    /**
     * Flat apply step on the month creator.
     */
    public static AbstractQueryBuilder<NativeSearchQuery> flatWithMonth(MainGroupDTO mainGroupDTO, EsQuery esQuery){
        AggregationQueryFactory subAggregationQueryCreator = new AggregationQueryFactory(DateAggregationQueryCreator.month(mainGroupDTO, esQuery));
        subAggregationQueryCreator.applyAggregation();
        return subAggregationQueryCreator;
    }
    public static AbstractQueryBuilder<NativeSearchQuery> flatWithMonth(MainGroupDTO mainGroupDTO){
        AggregationQueryFactory subAggregationQueryCreator = new AggregationQueryFactory(DateAggregationQueryCreator.month(mainGroupDTO, mainGroupDTO.getEsQuery()));
        subAggregationQueryCreator.applyAggregation();
        return subAggregationQueryCreator;
    }

    /**
     * Uses the plain AggregationQueryCreator and calls applyMetricAggregation. There are no count
     * or sum metric variants here; the metric family offers only the plain creator and the day,
     * week and month creators.
     */
    public static AbstractQueryBuilder<NativeSearchQuery> metric(MainGroupDTO mainGroupDTO, EsQuery esQuery){
        AggregationQueryFactory subAggregationQueryCreator = new AggregationQueryFactory(AggregationQueryCreator.of(mainGroupDTO, esQuery));
        subAggregationQueryCreator.applyMetricAggregation();

        return subAggregationQueryCreator;
    }
    public static AbstractQueryBuilder<NativeSearchQuery> metric(MainGroupDTO mainGroupDTO){
        AggregationQueryFactory subAggregationQueryCreator = new AggregationQueryFactory(AggregationQueryCreator.of(mainGroupDTO, mainGroupDTO.getEsQuery()));
        subAggregationQueryCreator.applyMetricAggregation();

        return subAggregationQueryCreator;
    }
    /**
     * Metric apply step on the day creator; the week and month versions below follow the same
     * pattern.
     */
    public static AbstractQueryBuilder<NativeSearchQuery> metricWithDay(MainGroupDTO mainGroupDTO, EsQuery esQuery){
        AggregationQueryFactory subAggregationQueryCreator = new AggregationQueryFactory(DateAggregationQueryCreator.day(mainGroupDTO, esQuery));
        subAggregationQueryCreator.applyMetricAggregation();
        return subAggregationQueryCreator;
    }
    public static AbstractQueryBuilder<NativeSearchQuery> metricWithDay(MainGroupDTO mainGroupDTO){
        AggregationQueryFactory subAggregationQueryCreator = new AggregationQueryFactory(DateAggregationQueryCreator.day(mainGroupDTO, mainGroupDTO.getEsQuery()));
        subAggregationQueryCreator.applyMetricAggregation();
        return subAggregationQueryCreator;
    }
    /**
     * Metric apply step on the week creator.
     */
    public static AbstractQueryBuilder<NativeSearchQuery> metricWithWeek(MainGroupDTO mainGroupDTO, EsQuery esQuery){
        AggregationQueryFactory subAggregationQueryCreator = new AggregationQueryFactory(DateAggregationQueryCreator.week(mainGroupDTO, esQuery));
        subAggregationQueryCreator.applyMetricAggregation();
        return subAggregationQueryCreator;
    }
    public static AbstractQueryBuilder<NativeSearchQuery> metricWithWeek(MainGroupDTO mainGroupDTO){
        AggregationQueryFactory subAggregationQueryCreator = new AggregationQueryFactory(DateAggregationQueryCreator.week(mainGroupDTO, mainGroupDTO.getEsQuery()));
        subAggregationQueryCreator.applyMetricAggregation();
        return subAggregationQueryCreator;
    }
    /**
     * Metric apply step on the month creator.
     */
    public static AbstractQueryBuilder<NativeSearchQuery> metricWithMonth(MainGroupDTO mainGroupDTO, EsQuery esQuery){
        AggregationQueryFactory subAggregationQueryCreator = new AggregationQueryFactory(DateAggregationQueryCreator.month(mainGroupDTO, esQuery));
        subAggregationQueryCreator.applyMetricAggregation();
        return subAggregationQueryCreator;
    }
    public static AbstractQueryBuilder<NativeSearchQuery> metricWithMonth(MainGroupDTO mainGroupDTO){
        AggregationQueryFactory subAggregationQueryCreator = new AggregationQueryFactory(DateAggregationQueryCreator.month(mainGroupDTO, mainGroupDTO.getEsQuery()));
        subAggregationQueryCreator.applyMetricAggregation();
        return subAggregationQueryCreator;
    }

    /**
     * @see #metric
     * @deprecated
     */
    @Deprecated
    public static AbstractQueryBuilder<NativeSearchQuery> nestedWithMetric(MainGroupDTO mainGroupDTO, EsQuery esQuery){
        // Forwards unchanged to metric, so the result equals metric(mainGroupDTO, esQuery):
        // applyMetricAggregation runs and applyNestedAggregation does not.
        return metric(mainGroupDTO, esQuery);
    }

    /**
     * @see #metric
     * @deprecated
     */
    @Deprecated
    public static AbstractQueryBuilder<NativeSearchQuery> nestedWithMetric(MainGroupDTO mainGroupDTO){
        // Forwards to the one-argument metric, so the EsQuery is taken from the DTO.
        return metric(mainGroupDTO);
    }

    /**
     * The only factory that takes a SingleValueGroupDTO and the only one that runs
     * applyCardinalityAggregation. It is offered only with the day creator and only in a
     * one-argument form, with the EsQuery read from the DTO.
     */
    public static AbstractQueryBuilder<NativeSearchQuery> cardinalityWithDay(SingleValueGroupDTO singleValueGroupDTO){
        AggregationQueryFactory subAggregationQueryCreator = new AggregationQueryFactory(DateAggregationQueryCreator.day(singleValueGroupDTO, singleValueGroupDTO.getEsQuery()));
        subAggregationQueryCreator.applyCardinalityAggregation();
        return subAggregationQueryCreator;
    }

    /**
     * Each private wrapper forwards to the method of the same name on the wrapped query. They are
     * called only from the static factories, exactly once per instance, before the instance is
     * returned.
     */
    private void applyNestedAggregation() {this.aggregationQuery.applyNestedAggregation();}
    private void applyCardinalityAggregation() {this.aggregationQuery.applyCardinalityAggregation();}
    private void applyMetricAggregation() {this.aggregationQuery.applyMetricAggregation();}
    private void applyAggregation() {this.aggregationQuery.applyAggregation();}

    /**
     * @see AggregationQueryCreator#create()
     */
    @Override
    public NativeSearchQuery create() {
        // Produces the query from the already-applied creator. Calling it again reads the same
        // wrapped state, because this class adds nothing between calls.
        return this.aggregationQuery.create();
    }

    @Override
    public NativeSearchQuery createForRecentTrue(Class<? extends BaseEntity> entityClass) {
        // Passes the entity class straight to the wrapped query. The result depends only on that
        // query's createForRecentTrue and on which apply step the factory method ran.
        return this.aggregationQuery.createForRecentTrue(entityClass);
    }
}
