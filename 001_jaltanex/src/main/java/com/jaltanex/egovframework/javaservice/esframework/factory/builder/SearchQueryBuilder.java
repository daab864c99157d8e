/*
 * Builds a plain document-search NativeSearchQuery from a SearchDocDTO and an EsQuery. It sets the
 * result size, an optional page, optional doc-value-only field selection, the query, highlighting,
 * sorts and search-after. Instances are made only through the static of factories, and all
 * configuration happens in the private constructor. create builds the query, and
 * createForRecentTrue adds a recent-field filter first.
 */
package com.jaltanex.egovframework.javaservice.esframework.factory.builder;

import com.jaltanex.egovframework.javaservice.esframework.annotation.Recent;
import com.jaltanex.egovframework.javaservice.esframework.esquery.EsQuery;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.MainGroupDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SearchDocDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.entity.BaseEntity;
import com.jaltanex.egovframework.javaservice.esframework.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.opensearch.data.client.orhlc.NativeSearchQuery;
import org.opensearch.data.client.orhlc.NativeSearchQueryBuilder;
import org.opensearch.index.query.BoolQueryBuilder;
import org.opensearch.index.query.QueryBuilders;
import org.opensearch.search.fetch.subphase.highlight.HighlightBuilder;
import org.opensearch.search.sort.FieldSortBuilder;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.elasticsearch.core.query.DocValueField;
import org.springframework.data.elasticsearch.core.query.FetchSourceFilter;

public class SearchQueryBuilder implements AbstractQueryBuilder<NativeSearchQuery> {

	private final NativeSearchQueryBuilder nativeSearchQueryBuilder;
	private final BoolQueryBuilder boolQuery;

	private SearchQueryBuilder(SearchDocDTO searchDocDTO, EsQuery esQuery) {
		this.nativeSearchQueryBuilder = new NativeSearchQueryBuilder();

		final String[] FIELD_INCLUDES = searchDocDTO.getFieldIncludes();
		final int SIZE = searchDocDTO.getSize();
		final int PAGE = searchDocDTO.getPage();

		final boolean IS_PAGING = searchDocDTO.isPaging();
		// A null search-after becomes an empty list, so the check at the end can skip it.
		final List<Object> SEARCH_AFTER = Optional.ofNullable(searchDocDTO.getSearchAfter()).orElse(new ArrayList<>());

		// True when specific fields are listed. In that case _source is turned off and only those
		// fields are fetched as doc values.
		boolean fetchSource = FIELD_INCLUDES != null && FIELD_INCLUDES.length > 0;

		// Retrieve sortBuilders, highlightBuilder from esQuery
		List<FieldSortBuilder> fieldSortBuilders = esQuery.getSortBuilders();
		HighlightBuilder highlightBuilder = esQuery.getHighlightBuilder();
		this.boolQuery = esQuery.getBoolQueryBuilder();

		// Apply basic query settings
		this.nativeSearchQueryBuilder.withMaxResults(SIZE);
		// PageRequest pages are zero-based, so page 2 with size 10 starts at hit 20.
		// PageRequest.of rejects a negative page or a size below 1.
		if (IS_PAGING) {
			this.nativeSearchQueryBuilder.withPageable(PageRequest.of(PAGE, SIZE));
		}

		if (fetchSource) {
			this.nativeSearchQueryBuilder.withSourceFilter(new FetchSourceFilter(false, null, null));
			this.nativeSearchQueryBuilder.withDocValueFields(Arrays.stream(FIELD_INCLUDES).map(DocValueField::new).toList());
		}

		Optional.ofNullable(this.boolQuery).ifPresent(this.nativeSearchQueryBuilder::withQuery);
		Optional.ofNullable(highlightBuilder).ifPresent(this.nativeSearchQueryBuilder::withHighlightBuilder);
		// Each sort is added separately, in list order, which sets sort priority.
		Optional.ofNullable(fieldSortBuilders).ifPresent(sorts ->
				sorts.forEach(this.nativeSearchQueryBuilder::withSorts));
		// Added only when values exist. They continue after the last hit of a previous page and
		// must match the sort order set above.
		if (!SEARCH_AFTER.isEmpty()) {
			this.nativeSearchQueryBuilder.withSearchAfter(SEARCH_AFTER);
		}
	}

	public static SearchQueryBuilder of(SearchDocDTO searchDocDTO, EsQuery esQuery) {
		return new SearchQueryBuilder(searchDocDTO, esQuery);
	}

	/**
	 * Uses an empty anonymous MainGroupDTO as the SearchDocDTO, so size, page, paging, included
	 * fields and search-after come from that DTO's defaults.
	 */
	public static SearchQueryBuilder of(EsQuery esQuery) {
		return new SearchQueryBuilder(new MainGroupDTO() {}, esQuery);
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
