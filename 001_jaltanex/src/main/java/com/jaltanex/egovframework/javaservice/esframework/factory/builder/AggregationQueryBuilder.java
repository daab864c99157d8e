/*
 * Builds an OpenSearch NativeSearchQuery around one top-level aggregation that the caller
 * supplies. A constructor reads the grouping DTO and the EsQuery, sets the hit size, total-hit
 * tracking, query and sorts, and registers the top aggregation. The apply methods then attach
 * sub-aggregations built from the sub-group fields to that same aggregation object. create or
 * createForRecentTrue finally builds the query. Every apply method reads the shared
 * subGroupFieldDTOS list and does nothing when it is null or empty.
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
import org.opensearch.search.sort.FieldSortBuilder;

/**
 * T is the concrete type of the top-level aggregation, so subAggregation calls on it return that
 * same builder type. The constructors are protected, so instances come from subclasses or from
 * this package.
 */
@SuppressWarnings("unchecked")
public class AggregationQueryBuilder<T extends AbstractAggregationBuilder<T>> implements AggregationQuery<NativeSearchQuery> {

	/**
	 * Sub-group fields read by every apply method; a null or empty list turns them all into
	 * no-ops.
	 */
	private final List<SubGroupFieldDTO> subGroupFieldDTOS;
	private final NativeSearchQueryBuilder nativeSearchQueryBuilder;
	private final BoolQueryBuilder boolQuery;
	/**
	 * Top-level aggregation registered with the query in the constructor. The apply methods add
	 * their sub-aggregations to this same object, so calling an apply method twice adds its
	 * sub-aggregations twice.
	 */
	private final AbstractAggregationBuilder<T> valuesSourceAggregationBuilder;

	/**
	 * Multi-field variant: takes the whole sub-group field list from the MainGroupDTO.
	 */
	protected AggregationQueryBuilder(MainGroupDTO mainGroupDTO, EsQuery esQuery, AbstractAggregationBuilder<T> valuesSourceAggregationBuilder) {
		nativeSearchQueryBuilder = new NativeSearchQueryBuilder();
		this.valuesSourceAggregationBuilder = valuesSourceAggregationBuilder;
		this.subGroupFieldDTOS = mainGroupDTO.getSubGroupFieldDTOS();
		this.boolQuery = esQuery.getBoolQueryBuilder();

		// 페이징 결정(집계쿼리 기본 값)
		this.nativeSearchQueryBuilder.withMaxResults(mainGroupDTO.isContentView() ? mainGroupDTO.getSize() : 0);
		// Together with the line before: with content view off, max results is 0, so the response
		// carries only aggregations. With content view on and size 20, it also returns 20 hits.
		// Total hits are tracked exactly either way.
		this.nativeSearchQueryBuilder.withTrackTotalHits(true);

		//최상위 메인 집계함수
		this.nativeSearchQueryBuilder.withAggregations(this.valuesSourceAggregationBuilder);

		//쿼리, 정렬 순서 결정 값 넣기(없을 경우 null 체크로 인해 빌더 건너뜀)
		List<FieldSortBuilder> fieldSortBuilders = esQuery.getSortBuilders();

		// The query and sorts are set only when EsQuery supplies them, and the sorts are passed as
		// a new ArrayList.
		Optional.ofNullable(this.boolQuery).ifPresent(query -> this.nativeSearchQueryBuilder.withQuery(this.boolQuery));
		Optional.ofNullable(fieldSortBuilders).ifPresent(sorts -> this.nativeSearchQueryBuilder.withSorts(new ArrayList<>(fieldSortBuilders)));

	}

	/**
	 * Single-field variant: wraps the one SubGroupFieldDTO in an immutable one-element list, so
	 * the apply methods see one field. List.of throws NullPointerException if that field is null.
	 */
	protected AggregationQueryBuilder(SingleValueGroupDTO singleValueGroupDTO, EsQuery esQuery, AbstractAggregationBuilder<T> valuesSourceAggregationBuilder) {
		nativeSearchQueryBuilder = new NativeSearchQueryBuilder();
		this.valuesSourceAggregationBuilder = valuesSourceAggregationBuilder;
		this.subGroupFieldDTOS = List.of(singleValueGroupDTO.getSubGroupFieldDTO());

		// 페이징 결정(집계쿼리 기본 값)
		int size = singleValueGroupDTO.getSize();
		boolean isViewContents = singleValueGroupDTO.isContentView();

		this.boolQuery = esQuery.getBoolQueryBuilder();

		// Same rule as the other constructor: hits are returned only when content view is on;
		// otherwise the size is 0.
		this.nativeSearchQueryBuilder.withMaxResults(isViewContents ? size : 0);
		this.nativeSearchQueryBuilder.withTrackTotalHits(true);

		//최상위 메인 집계함수
		this.nativeSearchQueryBuilder.withAggregations(this.valuesSourceAggregationBuilder);

		//쿼리, 정렬 순서 결정 값 넣기(없을 경우 null 체크로 인해 빌더 건너뜀)
		List<FieldSortBuilder> fieldSortBuilders = esQuery.getSortBuilders();

		Optional.ofNullable(this.boolQuery).ifPresent(query -> this.nativeSearchQueryBuilder.withQuery(this.boolQuery));
		Optional.ofNullable(fieldSortBuilders).ifPresent(sorts -> this.nativeSearchQueryBuilder.withSorts(new ArrayList<>(fieldSortBuilders)));

	}

	/**
	 * Builds one chain of terms aggregations nested in field order and adds it as a single
	 * sub-aggregation.
	 */
	@Override
	public void applyNestedAggregation() {
		Optional.ofNullable(this.subGroupFieldDTOS).ifPresent(subGroupFields -> {
			if (!subGroupFields.isEmpty()) {
				this.valuesSourceAggregationBuilder.subAggregation(createNestedAggregation(subGroupFields));
			}
		});
	}

	/**
	 * Adds one cardinality aggregation, for the last sub-group field only.
	 */
	@Override
	public void applyCardinalityAggregation() {
		Optional.ofNullable(this.subGroupFieldDTOS).ifPresent(subGroupFields -> {
			if (!subGroupFields.isEmpty()) {
				this.valuesSourceAggregationBuilder.subAggregation(createCardinalityAggregation(subGroupFields));
			}
		});
	}

	/**
	 * Adds one independent terms aggregation per sub-group field, side by side under the top
	 * aggregation.
	 */
	@Override
	public void applyAggregation() {
		Optional.ofNullable(this.subGroupFieldDTOS).ifPresent(subGroupFields -> {
			if (!subGroupFields.isEmpty()) {
				createAggregation(subGroupFields).forEach(this.valuesSourceAggregationBuilder::subAggregation);
			}
		});
	}

	/**
	 * Adds four metric aggregations (avg, max, min, sum) per sub-group field.
	 */
	@Override
	public void applyMetricAggregation() {
		Optional.ofNullable(this.subGroupFieldDTOS).ifPresent(subGroupFields -> {
			if (!subGroupFields.isEmpty()) {
				createMetricAggregation(subGroupFields).forEach(this.valuesSourceAggregationBuilder::subAggregation);
			}
		});
	}

	@Override
	public NativeSearchQuery create() {
		return this.nativeSearchQueryBuilder.build();
	}

	@Override
	public NativeSearchQuery createForRecentTrue(Class<? extends BaseEntity> clazz) {
		final String RECENT_FIELD_NAME = ReflectionUtil.fieldInfo(clazz, Recent.class).getName();
		this.boolQuery.filter(QueryBuilders.termQuery(RECENT_FIELD_NAME, true));
		return this.nativeSearchQueryBuilder.build();
	}

	/**
	 * 집계함수: Terms집계
	 * @return 집계함수 리스트
	 */
	private List<AggregationBuilder> createAggregation(List<SubGroupFieldDTO> subGroupFieldDTOS) {
		// The bucket name is the alias, or "group_by_" plus the field name when the alias is null.
		// Buckets are ordered by document count, ascending or descending per isAscending, and
		// capped at each field's size.
		return subGroupFieldDTOS.stream()
				.map(fieldName ->
						AggregationBuilders.terms(
								Optional.ofNullable(fieldName.getSubFieldAlias())
										.orElseGet(() -> "group_by_" + fieldName.getSubField())
								).field(fieldName.getSubField())
								.order(BucketOrder.count(fieldName.isAscending()))
								.size(fieldName.getSize()))
				.collect(Collectors.toList());
	}

	/**
	 * 집계함수: 중첩 Terms집계
	 * @return 최상위 Terms집계
	 */
	private AggregationBuilder createNestedAggregation(List<SubGroupFieldDTO> subGroupFieldDTOS) {
		return subGroupFieldDTOS.stream()
				// 역순으로 뒤집어 마지막 필드부터 중첩
				.collect(Collectors.collectingAndThen(Collectors.toList(), lst -> {
					Collections.reverse(lst);
					return lst;
				}))
				.stream()
				.map(fieldName ->
						AggregationBuilders.terms(
								Optional.ofNullable(fieldName.getSubFieldAlias())
										.orElseGet(() -> "group_by_" + fieldName.getSubField())
								)
								.field(fieldName.getSubField())
								.order(BucketOrder.count(fieldName.isAscending()))
								.size(fieldName.getSize())
				)
				.reduce(null, (agg1, agg2) -> {
					if (agg1 == null) {
						return agg2;
					} else {
						return agg2.subAggregation(agg1);
					}
				});
	}

	/**
	 * 집계함수: 메트릭 집계
	 * @return 집계함수 리스트
	 */
	private List<AggregationBuilder> createMetricAggregation(List<SubGroupFieldDTO> subGroupFieldDTOS) {
		// Names use the alias, or the raw field name without the group_by_ prefix. For example,
		// field price with no alias yields avg_by_price, max_by_price, min_by_price and
		// sum_by_price, all on price.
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
								.field(subGroupField.getSubField()),
						AggregationBuilders.sum("sum_by_" + Optional.ofNullable(subGroupField.getSubFieldAlias())
								.orElseGet(subGroupField::getSubField))
								.field(subGroupField.getSubField())
				))
				.collect(Collectors.toList());
	}

	/**
	 * 집계함수: Cardinality집계
	 * @return 마지막 필드의 Cardinality 집계
	 */
	private AggregationBuilder createCardinalityAggregation(List<SubGroupFieldDTO> subGroupFieldDTOS) {
		// A cardinality builder is made per field, but the reduce keeps only the last one. For [a,
		// b], only b's is returned, named by its alias or group_by_b.
		return subGroupFieldDTOS.stream()
				.map(fieldName ->
						AggregationBuilders.cardinality(
									Optional.ofNullable(fieldName.getSubFieldAlias())
											.orElseGet(() -> "group_by_" + fieldName.getSubField())
								)
								.field(fieldName.getSubField())
				)
				.reduce(null, (agg1, agg2) -> agg2);
	}
}
