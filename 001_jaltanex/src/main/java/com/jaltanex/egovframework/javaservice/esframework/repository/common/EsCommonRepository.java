/*
 * Declares the Elasticsearch operations that the project's entity repositories share, on top of
 * Spring Data's ElasticsearchRepository. These cover aggregations, composite-aggregation hits, hit
 * searches, scroll and search_after paging, single-document lookups and deletes, saves, and index
 * maintenance such as merge, reindex, index deletion and index listing. Many read operations come
 * as a plain method and a "Recent" method with the same arguments. Callers pass either a ready
 * Spring Data Query or, for the fetch-everything methods, a DTO plus a function that turns a DTO
 * into a Query.
 */
package com.jaltanex.egovframework.javaservice.esframework.repository.common;

import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.CompositeGroupDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SearchDocDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.CatIndexVO;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.CompositeAggregationResultWrapper;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.DocumentAggregations;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.DocumentResultWrapper;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.springframework.data.elasticsearch.core.query.Query;
import org.springframework.data.elasticsearch.repository.ElasticsearchRepository;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * Keeps Spring Data from creating a repository proxy for this generic interface itself, so only
 * concrete sub-interfaces that fix T and U become repository beans.
 */
@NoRepositoryBean
public interface EsCommonRepository<T, U extends Serializable> extends ElasticsearchRepository<T, U> {

    DocumentAggregations aggregateDocs(Query query);

    DocumentAggregations aggregateRecentDocs(Query query);

    CompositeAggregationResultWrapper<T> compositeHits(Query query);

    /**
     * Takes the DTO and a Query factory rather than one built Query, so the implementation decides
     * when and how often a Query is built from the DTO.
     */
    CompositeAggregationResultWrapper<T> compositeAllHits(CompositeGroupDTO searchDoc, Function<CompositeGroupDTO, Query> queryFactory);

    DocumentResultWrapper<T> findAllHits();

    DocumentResultWrapper<T> findRecentAllHits();

    DocumentResultWrapper<T> findRecentHits(Query query);

    DocumentResultWrapper<T> findHits(Query query);

    <S extends T> S save(S entity);

    <S extends T> S modifyWithIndexName(S entity, String index);

    <S extends T> S saveEmpty(S entity);

    <S extends T> Iterable<S> saveAll(Iterable<S> entities);

    List<T> findDocsByScrollApi(Query query);

    String indexAliasName();

    String deleteDocByEntity(T entity);

    List<T> findRecentDocsByScrollApi(Query query);

    /**
     * Uses the same DTO-plus-factory contract as compositeAllHits; the plain and Recent variants
     * share one signature.
     */
    List<T> findAllDocsBySearchAfter(SearchDocDTO dto, Function<SearchDocDTO, Query> queryFactory);
    List<T> findAllRecentDocsBySearchAfter(SearchDocDTO dto, Function<SearchDocDTO, Query> queryFactory);

    /**
     * One page after the given sort values of the previous page's last hit; the query needs a
     * matching sort.
     */
    DocumentResultWrapper<T> findDocsBySearchAfter(Query query, List<Object> searchAfters);
    DocumentResultWrapper<T> findRecentDocsBySearchAfter(Query query, List<Object> searchAfters);
    T findRecentDocByRecentId(U id);
    /**
     * Returns a value of the id type U, not the removed document.
     */
    U deleteRecentDocById(U id);

    DocumentResultWrapper<T> findRecentDocById(U id);

    T findDocById(U id);

    void merge(int day);

    void mergeWithReindex(int day);

    /**
     * The argument maps a key to a list of index names; the implementation defines how the groups
     * are reindexed.
     */
    void reindex(Map<String, List<String>> oldestIndexGroupByMonth);

    /**
     * This overload names the indices to delete, grouped under map keys; the int overload below
     * selects indices by a day count instead.
     */
    void deleteIndex(Map<String, List<String>> indexNames);

    void deleteIndex(int days);

    void deleteIndexWithDayRange(int days);

    List<CatIndexVO> catIndexVOList();

    Long indexCount();


}
