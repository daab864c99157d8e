/*
 * Builds a NativeSearchQuery holding a composite aggregation that the caller supplies. It adds
 * optional bucket paging by after key and an optional top-hits sub-aggregation per bucket. All
 * setup happens in the constructor. create builds the query, and createForRecentTrue first adds a
 * recent-field filter to the EsQuery bool query.
 */
package com.jaltanex.egovframework.javaservice.esframework.factory.builder;

import com.jaltanex.egovframework.javaservice.esframework.annotation.Recent;
import com.jaltanex.egovframework.javaservice.esframework.esquery.EsQuery;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.CompositeGroupDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.entity.BaseEntity;
import com.jaltanex.egovframework.javaservice.esframework.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.opensearch.data.client.orhlc.NativeSearchQuery;
import org.opensearch.data.client.orhlc.NativeSearchQueryBuilder;
import org.opensearch.index.query.BoolQueryBuilder;
import org.opensearch.index.query.QueryBuilders;
import org.opensearch.search.aggregations.AggregationBuilders;
import org.opensearch.search.aggregations.bucket.composite.CompositeAggregationBuilder;
import org.opensearch.search.aggregations.metrics.TopHitsAggregationBuilder;
import org.opensearch.search.sort.FieldSortBuilder;
import org.opensearch.search.sort.SortOrder;

public class CompositeAggregationQueryBuilder implements AbstractQueryBuilder<NativeSearchQuery> {

	private final NativeSearchQueryBuilder nativeSearchQueryBuilder;
	private final BoolQueryBuilder boolQuery;

	protected CompositeAggregationQueryBuilder(CompositeGroupDTO compositeGroupDTO, EsQuery esQuery, CompositeAggregationBuilder compositeAggregationBuilder) {
		this.nativeSearchQueryBuilder = new NativeSearchQueryBuilder();

		final String TOP_HITS_SORT_FIELD = compositeGroupDTO.getSortField();
		final String[] FIELD_INCLUDES = compositeGroupDTO.getIncludeFields();

		List<FieldSortBuilder> fieldSortBuilders = esQuery.getSortBuilders();

		this.boolQuery = esQuery.getBoolQueryBuilder();

		// Hits are returned only in content view; otherwise size 0 leaves just the composite
		// buckets.
		this.nativeSearchQueryBuilder.withMaxResults(compositeGroupDTO.isContentView() ? compositeGroupDTO.getSize() : 0);
		// Total hits are not tracked here, unlike the terms-based aggregation builder.
		this.nativeSearchQueryBuilder.withTrackTotalHits(false);

		// When an after key is present, the composite aggregation resumes after that bucket key,
		// which pages through the buckets.
		Optional.ofNullable(compositeGroupDTO.getAfterKey()).ifPresent(compositeAggregationBuilder::aggregateAfter);
		this.nativeSearchQueryBuilder.withAggregations(compositeAggregationBuilder);

		Optional.ofNullable(this.boolQuery).ifPresent(query -> this.nativeSearchQueryBuilder.withQuery(this.boolQuery));
		Optional.ofNullable(fieldSortBuilders).ifPresent(sorts -> this.nativeSearchQueryBuilder.withSorts(new ArrayList<>(fieldSortBuilders)));

		// Top hits are attached only when both a sort field and a non-empty include-field list are
		// given; otherwise buckets carry no documents.
		if(TOP_HITS_SORT_FIELD != null && FIELD_INCLUDES != null && FIELD_INCLUDES.length > 0) {
			int topHitSize = compositeGroupDTO.getHitSize();
			// Each bucket returns up to hitSize documents ordered by the sort field, ascending or
			// descending per isSortAscending.
			final SortOrder SORT_ORDER = compositeGroupDTO.isSortAscending() ? SortOrder.ASC : SortOrder.DESC;

			// Top Hits 설정 (_source 대신 doc value 필드만 조회)
			TopHitsAggregationBuilder topHits = AggregationBuilders.topHits("top_hit")
					.size(topHitSize)
					.fetchSource(false)
					.sort(TOP_HITS_SORT_FIELD, SORT_ORDER);
			// Each include field is fetched as a doc value field, since fetchSource(false) turns
			// _source off.
			for (String topHitField : FIELD_INCLUDES) {
				topHits.docValueField(topHitField);
			}

			// Attached to the same composite builder that was registered with the query builder
			// above.
			compositeAggregationBuilder.subAggregation(topHits);
		}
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
}
