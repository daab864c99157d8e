/*
 * Assembles an OpenSearch request whose main output is aggregations. A constructor takes the
 * caller's top-level aggregation, plus the bool query and sorts from an EsQuery and grouping
 * settings from a group DTO, and registers them on a NativeSearchQueryBuilder. The apply methods
 * then attach sub-aggregations built from the sub-group fields under that top-level aggregation,
 * and create or createForRecentTrue builds the query. The top-level aggregation and the bool query
 * are shared objects that later calls change in place.
 */
package com.jaltanex.egovframework.javaservice.esframework.factory.builder;

import com.jaltanex.egovframework.javaservice.esframework.annotation.Recent;
import com.jaltanex.egovframework.javaservice.esframework.esquery.EsQuery;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.MainGroupDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SingleValueGroupDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SubGroupFieldDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.entity.BaseEntity;
import com.jaltanex.egovframework.javaservice.esframework.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.opensearch.data.client.orhlc.NativeSearchQuery;
import org.opensearch.data.client.orhlc.NativeSearchQueryBuilder;
import org.opensearch.index.query.BoolQueryBuilder;
import org.opensearch.index.query.QueryBuilders;
import org.opensearch.search.aggregations.AbstractAggregationBuilder;
import org.opensearch.search.aggregations.AggregationBuilder;
import org.opensearch.search.aggregations.AggregationBuilders;
import org.opensearch.search.aggregations.BucketOrder;
import org.opensearch.search.aggregations.bucket.terms.TermsAggregationBuilder;
import org.opensearch.search.aggregations.metrics.CardinalityAggregationBuilder;
import org.opensearch.search.aggregations.support.ValuesSourceAggregationBuilder;
import org.opensearch.search.sort.FieldSortBuilder;

public class AggregationQueryBuilder<T extends AbstractAggregationBuilder<T>> implements AggregationQuery<NativeSearchQuery> {


    /**
     * Fields to group by below the top-level aggregation. This may be null when the main group DTO
     * supplies none, and every apply method then adds nothing, as it does for an empty list.
     */
    private final List<SubGroupFieldDTO> subGroupFieldDTOS;
    /**
     * Collects every request setting; both create and createForRecentTrue build from it.
     */
    private final NativeSearchQueryBuilder nativeSearchQueryBuilder = new NativeSearchQueryBuilder();
    private final BoolQueryBuilder boolQuery;
    /**
     * Registered on the request in the constructor; the apply methods add children to this same
     * object, so they show up in a later build.
     */
    private final AbstractAggregationBuilder<T> valuesSourceAggregationBuilder;

    /**
     * Max results is the DTO size only when content view is on; otherwise it is 0, so the response
     * carries just hit totals and buckets. For example, size 20 with content view off asks for no
     * documents, and total hits are always tracked.
     */
    protected AggregationQueryBuilder(MainGroupDTO mainGroupDTO, EsQuery esQuery, AbstractAggregationBuilder<T> valuesSourceAggregationBuilder) {

        this.valuesSourceAggregationBuilder = valuesSourceAggregationBuilder;
        this.subGroupFieldDTOS = mainGroupDTO.getSubGroupFieldDTOS();
        this.boolQuery = esQuery.getBoolQueryBuilder();
        this.nativeSearchQueryBuilder.withMaxResults(mainGroupDTO.isContentView() ? mainGroupDTO.getSize() : 0);
        this.nativeSearchQueryBuilder.withTrackTotalHits(true);
        this.nativeSearchQueryBuilder.withAggregations(this.valuesSourceAggregationBuilder);
        List<FieldSortBuilder> fieldSortBuilders = esQuery.getSortBuilders();
        // A null bool query or sort list leaves that part unset instead of failing, and the sorts
        // are passed as a fresh copy of the EsQuery's list.
        Optional.ofNullable(boolQuery).ifPresent(query -> this.nativeSearchQueryBuilder.withQuery(boolQuery));
        Optional.ofNullable(fieldSortBuilders).ifPresent(sorts -> this.nativeSearchQueryBuilder.withSorts(new ArrayList<>(fieldSortBuilders)));

    }

    /**
     * Uses the same request setup as the main-group constructor, with the one sub-group field
     * wrapped in a one-element list. List.of rejects null, so the DTO's sub-group field must be
     * set.
     */
    protected AggregationQueryBuilder(SingleValueGroupDTO singleValueGroupDTO, EsQuery esQuery, AbstractAggregationBuilder<T> valuesSourceAggregationBuilder) {

        this.valuesSourceAggregationBuilder = valuesSourceAggregationBuilder;
        this.subGroupFieldDTOS = List.of(singleValueGroupDTO.getSubGroupFieldDTO());
        int size = singleValueGroupDTO.getSize();
        boolean isViewContents = singleValueGroupDTO.isContentView();
        this.boolQuery = esQuery.getBoolQueryBuilder();
        this.nativeSearchQueryBuilder.withMaxResults(isViewContents ? size : 0);
        this.nativeSearchQueryBuilder.withTrackTotalHits(true);
        this.nativeSearchQueryBuilder.withAggregations(this.valuesSourceAggregationBuilder);

        List<FieldSortBuilder> fieldSortBuilders = esQuery.getSortBuilders();
        Optional.ofNullable(boolQuery).ifPresent(query -> this.nativeSearchQueryBuilder.withQuery(boolQuery));
        Optional.ofNullable(fieldSortBuilders).ifPresent(sorts -> this.nativeSearchQueryBuilder.withSorts(new ArrayList<>(fieldSortBuilders)));
    }


    /**
     * Adds one chain of terms aggregations as a single child, with one level per field in list
     * order.
     */
    @Override
    public void applyNestedAggregation() {
        Optional.ofNullable(subGroupFieldDTOS)
                .ifPresent(subGroupFields -> {
                    if (!subGroupFields.isEmpty()) {
                        valuesSourceAggregationBuilder.subAggregation(createNestedAggregation(subGroupFields));
                    }
                });
    }


    /**
     * Adds one cardinality child, built from the last sub-group field only.
     */
    @Override
    public void applyCardinalityAggregation() {
        Optional.ofNullable(subGroupFieldDTOS)
                .ifPresent(subGroupFields -> {
                    if (!subGroupFields.isEmpty()) {
                        valuesSourceAggregationBuilder.subAggregation(createCardinalityAggregation(subGroupFields));
                    }
                });
    }

    /**
     * Adds one terms aggregation per field as sibling children, each bucketing the parent's
     * buckets on its own.
     */
    @Override
    public void applyAggregation() {
        Optional.ofNullable(subGroupFieldDTOS)
                .ifPresent(subGroupFields -> {
                    if (!subGroupFields.isEmpty()) {
                        createAggregation(subGroupFields).forEach(valuesSourceAggregationBuilder::subAggregation);
                    }
                });
    }

    /**
     * Adds avg, max and min children for every field, so two fields give six sub-aggregations.
     */
    @Override
    public void applyMetricAggregation() {
        Optional.ofNullable(subGroupFieldDTOS).ifPresent(subGroupFields -> {
            if (!subGroupFields.isEmpty()) {
                createMetricAggregation(subGroupFields).forEach(valuesSourceAggregationBuilder::subAggregation);
            }
        });
    }

    @Override
    public NativeSearchQuery create() {
        return nativeSearchQueryBuilder.build();
    }

    @Override
    public NativeSearchQuery createForRecentTrue(Class<? extends BaseEntity> clazz) {
        String recentFieldName = ReflectionUtil.fieldInfo(clazz, Recent.class).getName();
        boolQuery.filter(QueryBuilders.termQuery(recentFieldName, true));
        return nativeSearchQueryBuilder.build();
    }


    /**
     * Each field becomes a terms aggregation named by its alias or, without one, group_by_ plus
     * the field; for example, region with no alias gives group_by_region. Buckets are ordered by
     * document count in the direction of the field's ascending flag and capped at its size.
     */
    private List<AggregationBuilder> createAggregation(List<SubGroupFieldDTO> subGroupFieldDTOS) {
        return subGroupFieldDTOS.stream()
                .map(fieldName -> AggregationBuilders.terms(Optional.ofNullable(fieldName.getSubFieldAlias())
                                .orElseGet(() -> "group_by_" + fieldName.getSubField()))
                        .field(fieldName.getSubField())
                        .order(BucketOrder.count(fieldName.isAscending()))
                        .size(fieldName.getSize()))
                .collect(Collectors.toList());
    }

    // Builds the terms aggregations from the last field backwards so that the first field becomes the outermost level
    private AggregationBuilder createNestedAggregation(List<SubGroupFieldDTO> subGroupFieldDTOS) {

        // The reversal works on the collected copy, so the DTO list keeps its order. Tracing
        // fields a, b, c: reversed to c, b, a, the fold starts with c, then b.subAggregation(c)
        // returns b, then a.subAggregation(b) returns a, giving a over b over c.
        return subGroupFieldDTOS.stream()
                .collect(Collectors.collectingAndThen(
                        Collectors.toList(),
                        lst -> {
                            Collections.reverse(lst);
                            return lst;
                        }
                ))
                .stream()
                .map(fieldName -> AggregationBuilders.terms(Optional.ofNullable(fieldName.getSubFieldAlias())
                                .orElseGet(() -> "group_by_" + fieldName.getSubField()))
                        .field(fieldName.getSubField())
                        .order(BucketOrder.count(fieldName.isAscending()))
                        .size(fieldName.getSize()))
                .reduce(null, (agg1, agg2) -> agg1 == null ? agg2 : agg2.subAggregation(agg1));
    }


    /**
     * Names use the prefixes avg_by_, max_by_ and min_by_ followed by the alias or the bare field
     * name, never group_by_. For example, price without an alias yields avg_by_price, max_by_price
     * and min_by_price.
     */
    private List<AggregationBuilder> createMetricAggregation(List<SubGroupFieldDTO> subGroupFieldDTOS) {
        return subGroupFieldDTOS.stream()
                .flatMap(subGroupField -> Stream.of(
                        AggregationBuilders.avg("avg_by_" + Optional.ofNullable(subGroupField.getSubFieldAlias())
                                .orElseGet(subGroupField::getSubField))
                                .field(subGroupField.getSubField()),
                        AggregationBuilders.max("max_by_" + Optional.ofNullable(subGroupField.getSubFieldAlias())
                                .orElseGet(subGroupField::getSubField))
                                .field(subGroupField.getSubField()),
                        AggregationBuilders.min("min_by_" + Optional.ofNullable(subGroupField.getSubFieldAlias())
                                .orElseGet(subGroupField::getSubField))
                                .field(subGroupField.getSubField())
                ))
                .collect(Collectors.toList());
    }


    // Only the cardinality aggregation of the last field is kept
    private AggregationBuilder createCardinalityAggregation(List<SubGroupFieldDTO> subGroupFieldDTOS) {
        // Every field gets a cardinality builder named like the terms ones, but the fold discards
        // all except the final one. An empty list would give null, which callers rule out by
        // checking for emptiness first.
        return subGroupFieldDTOS.stream()
                .map(fieldName -> AggregationBuilders.cardinality(Optional.ofNullable(fieldName.getSubFieldAlias())
                                .orElseGet(() -> "group_by_" + fieldName.getSubField()))
                        .field(fieldName.getSubField()))
                .reduce(null, (agg1, agg2) -> agg2);
    }
}
