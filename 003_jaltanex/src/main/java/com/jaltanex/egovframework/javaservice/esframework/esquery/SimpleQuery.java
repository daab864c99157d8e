/*
 * Builds an OpenSearch query step by step and hands it to a result descriptor of type T. A static
 * factory picks T. Request factories copy settings into a fresh descriptor and add no clause.
 * Clause factories start the clause list with one clause and use an empty SearchDocDTO. The and...
 * methods then append more clauses to the shared list, while orderBy and highlight set the sort
 * and highlight builders on the EsQuery parent right away. No BoolQueryBuilder exists until
 * toSearchDoc runs, so it must come last: it applies every collected clause to one new bool query,
 * stores it, and attaches this query to the descriptor.
 */
package com.jaltanex.egovframework.javaservice.esframework.esquery;

import com.jaltanex.egovframework.javaservice.esframework.esquery.bool.EsBoolQuery;
import com.jaltanex.egovframework.javaservice.esframework.esquery.filter.ExistsQueryFilter;
import com.jaltanex.egovframework.javaservice.esframework.esquery.filter.MatchQueryFilter;
import com.jaltanex.egovframework.javaservice.esframework.esquery.filter.QueryStringFilter;
import com.jaltanex.egovframework.javaservice.esframework.esquery.filter.RangeQueryFilter;
import com.jaltanex.egovframework.javaservice.esframework.esquery.filter.TermQueryFilter;
import com.jaltanex.egovframework.javaservice.esframework.esquery.filter.TermsQueryFilter;
import com.jaltanex.egovframework.javaservice.esframework.esquery.filter.WildCardQueryFilter;
import com.jaltanex.egovframework.javaservice.esframework.esquery.highlight.EsHighlightQuery;
import com.jaltanex.egovframework.javaservice.esframework.esquery.must.MatchAllQueryMust;
import com.jaltanex.egovframework.javaservice.esframework.esquery.must.QueryStringMust;
import com.jaltanex.egovframework.javaservice.esframework.esquery.must.TermQueryMust;
import com.jaltanex.egovframework.javaservice.esframework.esquery.mustnot.ExistsQueryMustNot;
import com.jaltanex.egovframework.javaservice.esframework.esquery.mustnot.TermQueryMustNot;
import com.jaltanex.egovframework.javaservice.esframework.esquery.mustnot.TermsQueryMustNot;
import com.jaltanex.egovframework.javaservice.esframework.esquery.sort.EsSortQuery;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.CompositeGroupDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.MainGroupDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SearchDocDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SingleValueGroupDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SortDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.AggregationCardinalityRequestDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.AggregationRequestDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.CompositeRequestDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.SearchRequestDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.opensearch.index.query.BoolQueryBuilder;
import org.opensearch.index.query.QueryBuilders;

public class SimpleQuery<T extends SearchDocDTO> extends EsQuery {

    /**
     * Clauses are kept in the order they were added, and each one touches the bool query only when
     * toSearchDoc runs. Duplicates are not filtered, so adding the same clause twice makes two
     * boolQueryBuilder calls.
     */
    private final List<EsBoolQuery> esBoolQueries = new ArrayList<>();

    /**
     * This is the descriptor that toSearchDoc returns. The factory that creates it fixes T for
     * every chained call that follows.
     */
    private final T t;

    /**
     * Used by the clause factories, which start the list with that one clause.
     */
    private SimpleQuery(final EsBoolQuery esBoolQuery, final T t) {
        this.esBoolQueries.add(esBoolQuery);
        this.t = t;
    }

    /**
     * Used by the request factories, so the list starts empty. If no and... call follows,
     * toSearchDoc produces a bool query with no clauses.
     */
    private SimpleQuery(final T t) {
        this.t = t;
    }

    /**
     * Copies paging and field-selection settings from the request. A null searchAfter becomes an
     * empty list, so the descriptor never holds null there. Every other value, null included, is
     * passed through unchanged.
     */
    public static SimpleQuery<SearchDocDTO> search(final SearchRequestDTO searchRequestDTO) {
        final SearchDocDTO searchDocDTO = new SearchDocDTO();
        searchDocDTO.setFieldIncludes(searchRequestDTO.getFieldIncludes());
        searchDocDTO.setSearchAfter(searchRequestDTO.getSearchAfter() == null ? new ArrayList<>() :
                                    searchRequestDTO.getSearchAfter());
        searchDocDTO.setPage(searchRequestDTO.getPage());
        searchDocDTO.setSize(searchRequestDTO.getSize());
        searchDocDTO.setPaging(searchRequestDTO.isPaging());

        return new SimpleQuery<>(searchDocDTO);
    }

    /**
     * Copies grouping settings from the request into a MainGroupDTO, including the list of
     * sub-group fields. No clause is added.
     */
    public static SimpleQuery<MainGroupDTO> aggregation(final AggregationRequestDTO aggregationRequestDTO) {
        final MainGroupDTO mainGroupDTO = new MainGroupDTO();
        mainGroupDTO.setMainField(aggregationRequestDTO.getMainField());
        mainGroupDTO.setMainFieldAlias(aggregationRequestDTO.getMainFieldAlias());
        mainGroupDTO.setContentView(aggregationRequestDTO.isContentView());
        mainGroupDTO.setAscending(aggregationRequestDTO.isAscending());
        mainGroupDTO.setSize(aggregationRequestDTO.getSize());
        mainGroupDTO.setSubGroupFieldDTOS(aggregationRequestDTO.getSubGroupFieldDTOS());

        return new SimpleQuery<>(mainGroupDTO);
    }

    /**
     * Java picks this overload from the argument's static type. It fills a SingleValueGroupDTO in
     * the same way, but with a single sub-group field instead of a list.
     */
    public static SimpleQuery<SingleValueGroupDTO> aggregation(final AggregationCardinalityRequestDTO aggregationCardinalityRequestDTO) {
        final SingleValueGroupDTO singleValueGroupDTO = new SingleValueGroupDTO();
        singleValueGroupDTO.setMainField(aggregationCardinalityRequestDTO.getMainField());
        singleValueGroupDTO.setMainFieldAlias(aggregationCardinalityRequestDTO.getMainFieldAlias());
        singleValueGroupDTO.setContentView(aggregationCardinalityRequestDTO.isContentView());
        singleValueGroupDTO.setAscending(aggregationCardinalityRequestDTO.isAscending());
        singleValueGroupDTO.setSize(aggregationCardinalityRequestDTO.getSize());
        singleValueGroupDTO.setSubGroupFieldDTO(aggregationCardinalityRequestDTO.getSubGroupFieldDTO());

        return new SimpleQuery<>(singleValueGroupDTO);
    }

    /**
     * Copies the composite settings (sources, after key, top hits) from the request into a new
     * CompositeGroupDTO; no clause is added yet.
     */
    public static SimpleQuery<CompositeGroupDTO> composite(final CompositeRequestDTO compositeRequestDTO) {
        final CompositeGroupDTO compositeGroupDTO = new CompositeGroupDTO();
        compositeGroupDTO.setSources(compositeRequestDTO.getSources());
        compositeGroupDTO.setAfterKey(compositeRequestDTO.getAfterKey());
        compositeGroupDTO.setHitSize(compositeRequestDTO.getHitSize());
        compositeGroupDTO.setSortField(compositeRequestDTO.getSortField());
        compositeGroupDTO.setSortAscending(compositeRequestDTO.isSortAscending());
        compositeGroupDTO.setIncludeFields(compositeRequestDTO.getIncludeFields());
        compositeGroupDTO.setSize(compositeRequestDTO.getSize());
        compositeGroupDTO.setContentView(compositeRequestDTO.isContentView());

        return new SimpleQuery<>(compositeGroupDTO);
    }

    /**
     * Each clause factory starts from a new SearchDocDTO, and nothing from a request is copied
     * into it. To also set page, size or included fields, start with search(...) and then add
     * clauses through the and... methods.
     */
    public static SimpleQuery<SearchDocDTO> matchAllQueryMust() {
        return new SimpleQuery<>(new MatchAllQueryMust(), new SearchDocDTO());
    }

    public static SimpleQuery<SearchDocDTO> rangeQueryFilter(final RangeQueryFilter rangeQueryFilter) {
        return new SimpleQuery<>(rangeQueryFilter, new SearchDocDTO());
    }

    public static SimpleQuery<SearchDocDTO> queryStringMust(final QueryStringMust queryStringMust) {
        return new SimpleQuery<>(queryStringMust, new SearchDocDTO());
    }

    public static SimpleQuery<SearchDocDTO> existsQueryFilter(final String key) {
        return new SimpleQuery<>(new ExistsQueryFilter(key), new SearchDocDTO());
    }

    public static SimpleQuery<SearchDocDTO> existsQueryMustNot(final String value) {
        return new SimpleQuery<>(new ExistsQueryMustNot(value), new SearchDocDTO());
    }

    public static <T> SimpleQuery<SearchDocDTO> termQueryMust(final String key, final T value) {
        return new SimpleQuery<>(new TermQueryMust(key, value), new SearchDocDTO());
    }

    public static <T> SimpleQuery<SearchDocDTO> termQueryMustNot(final String key, final T value) {
        return new SimpleQuery<>(new TermQueryMustNot(key, value), new SearchDocDTO());
    }

    public static <T> SimpleQuery<SearchDocDTO> termsQueryMustNot(final String key, final List<T> value) {
        return new SimpleQuery<>(new TermsQueryMustNot(key, value), new SearchDocDTO());
    }

    /**
     * The two-argument form always passes true for caseInsensitive. For example,
     * wildQueryQueryFilter("name", "ab*") builds the same clause as the three-argument call with
     * true.
     */
    public static <T> SimpleQuery<SearchDocDTO> wildQueryQueryFilter(final String key, final String value) {
        return new SimpleQuery<>(new WildCardQueryFilter(key, value, true),
                new SearchDocDTO());
    }

    public static <T> SimpleQuery<SearchDocDTO> wildQueryQueryFilter(final String key, final String value, final Boolean caseInsensitive) {
        return new SimpleQuery<>(new WildCardQueryFilter(key, value, caseInsensitive),
                                 new SearchDocDTO());
    }

    public static <T> SimpleQuery<SearchDocDTO> matchQueryFilter(final String key, final T t) {
        return new SimpleQuery<>(new MatchQueryFilter(key, t),
                new SearchDocDTO());
    }

    /**
     * A separate overload for lists, so a List is not treated as one value. Java chooses by static
     * type, so a list held in a variable declared as Object goes to the single-value form instead.
     */
    public static <T> SimpleQuery<SearchDocDTO> matchQueryFilter(final String key, final List<T> t) {
        return new SimpleQuery<>(new MatchQueryFilter(key, t),
                new SearchDocDTO());
    }

    public static <T> SimpleQuery<SearchDocDTO> termQueryFilter(final String key, final T value) {
        return new SimpleQuery<>(new TermQueryFilter(key, value), new SearchDocDTO());
    }

    /**
     * QueryStringFilter.of builds the clause from the key string alone, with no separate value.
     */
    public static <T> SimpleQuery<SearchDocDTO> queryStringFilter(final String key) {
        return new SimpleQuery<>(QueryStringFilter.of(key), new SearchDocDTO());
    }

    public static <T> SimpleQuery<SearchDocDTO> termsQueryFilter(final String key, final List<T> value) {
        return new SimpleQuery<>(new TermsQueryFilter(key, value), new SearchDocDTO());
    }

    /**
     * Wraps the given sorts in an EsSortQuery and stores the result of sortBy. The stored list is
     * replaced, not extended, so calling orderBy twice keeps only the second call's fields.
     * Calling it with no arguments passes an empty list.
     */
    public SimpleQuery<T> orderBy(final SortDTO... sortDTOs) {
        sort(new EsSortQuery(Arrays.stream(sortDTOs).toList()));
        return this;
    }

    /**
     * Builds the highlight right away and stores it. A later call overwrites the earlier one.
     */
    public SimpleQuery<T> highlight(final EsHighlightQuery esHighlightQuery) {
        setHighlightBuilder(esHighlightQuery.highlight());
        return this;
    }

    /**
     * The and... methods only append to the list, so their order relative to orderBy and highlight
     * does not matter. They must come before toSearchDoc, though: a clause added afterwards stays
     * out of the stored bool query until toSearchDoc is called again. S is separate from the
     * class's T, so a value of any type can be given.
     */
    public <S> SimpleQuery<T> andTermQueryFilter(final String key, final S value) {
        this.esBoolQueries.add(new TermQueryFilter(key, value));
        return this;
    }

    public <S> SimpleQuery<T> andTermQueryMust(final String key, final S value) {
        this.esBoolQueries.add(new TermQueryMust(key, value));
        return this;
    }

    public SimpleQuery<T> andExistQueryMustNot(final String value) {
        this.esBoolQueries.add(new ExistsQueryMustNot(value));
        return this;
    }

    public <S> SimpleQuery<T> andTermQueryMustNot(final String key, final S value) {
        this.esBoolQueries.add(new TermQueryMustNot(key, value));
        return this;
    }

    public <S> SimpleQuery<T> andTermsQueryMustNot(final String key, final List<S> value) {
        this.esBoolQueries.add(new TermsQueryMustNot(key, value));
        return this;
    }

    public SimpleQuery<T> andRangeQueryFilter(final RangeQueryFilter rangeQueryFilter) {
        this.esBoolQueries.add(rangeQueryFilter);
        return this;
    }

    public SimpleQuery<T> andQueryStringMust(final QueryStringMust queryStringMust) {
        this.esBoolQueries.add(queryStringMust);
        return this;
    }

    public <S> SimpleQuery<T> andTermsQueryFilter(final String key, final List<S> value) {
        this.esBoolQueries.add(new TermsQueryFilter(key, value));
        return this;
    }

    public SimpleQuery<T> andExistsQueryFilter(final String key) {
        this.esBoolQueries.add(new ExistsQueryFilter(key));
        return this;
    }

    /**
     * Like the two-argument factory, this form passes true for caseInsensitive.
     */
    public SimpleQuery<T> andWildCardQueryFilter(final String key, final String value) {
        this.esBoolQueries.add(new WildCardQueryFilter(key, value, true));
        return this;
    }

    public SimpleQuery<T> andWildCardQueryFilter(final String key, final String value, final Boolean caseInsensitive) {
        this.esBoolQueries.add(new WildCardQueryFilter(key, value, caseInsensitive));
        return this;
    }

    /**
     * Takes a list and appends one MatchQueryFilter built from the whole list, not one clause per
     * element.
     */
    public <S> SimpleQuery<T> andMatchQueryFilter(final String key, final List<S> value) {
        this.esBoolQueries.add(new MatchQueryFilter(key, value));
        return this;
    }

    public <S> SimpleQuery<T> andMatchQueryFilter(final String key, final S value) {
        this.esBoolQueries.add(new MatchQueryFilter(key, value));
        return this;
    }

    public <S> SimpleQuery<T> andQueryStringFilter(final String key) {
        this.esBoolQueries.add(QueryStringFilter.of(key));
        return this;
    }

    /**
     * Rebuilds the bool query from the whole clause list, overwriting any earlier one, then links
     * this query to the descriptor. It returns the same descriptor object, so calling it twice
     * returns that object again, now holding the newer bool query.
     */
    public T toSearchDoc() {
        bool(esBoolQueries.toArray(EsBoolQuery[]::new));
        t.setEsQuery(this);
        return t;
    }

    /**
     * Creates a single BoolQueryBuilder and passes it to each clause in list order. Each clause
     * adds itself through its own boolQueryBuilder method. The builder is stored only after every
     * clause has run.
     */
    private void bool(EsBoolQuery... esBoolQuery) {
        final BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();
        for (EsBoolQuery esQuery : esBoolQuery) {
            esQuery.boolQueryBuilder(boolQueryBuilder);
        }
        setBoolQueryBuilder(boolQueryBuilder);
    }

    /**
     * Stores whatever sortBy returns, replacing the previous sort list.
     */
    private void sort(EsSortQuery esSortQuery) {
        setSortBuilders(esSortQuery.sortBy());
    }
}
