/*
 * Adapts EsCommonRepository for callers that work with SimpleQuery builders. Each query method
 * turns the SimpleQuery into its DTO with toSearchDoc(), gives it to AggregationQueryFactory,
 * CompositeAggregationQueryFactory or SearchDocQueryFactory, and passes the resulting Query to the
 * repository. Recent methods finish the builder with createForRecentTrue(entityClass) instead of
 * create(). The entityClass fixed at construction is the only state besides the repository, and it
 * is read only on that path. The "all" composite and search_after methods pass a lambda instead of
 * a Query, so the repository builds queries from the DTO itself. The remaining methods forward
 * straight to the repository.
 */
package com.jaltanex.egovframework.javaservice.esframework.repository.common;

import com.jaltanex.egovframework.javaservice.esframework.esquery.SimpleQuery;
import com.jaltanex.egovframework.javaservice.esframework.factory.AggregationQueryFactory;
import com.jaltanex.egovframework.javaservice.esframework.factory.CompositeAggregationQueryFactory;
import com.jaltanex.egovframework.javaservice.esframework.factory.SearchDocQueryFactory;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.CompositeGroupDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.MainGroupDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SearchDocDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SingleValueGroupDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.entity.BaseEntity;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.CatIndexVO;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.CompositeAggregationResultWrapper;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.DocumentAggregations;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.DocumentResultWrapper;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import lombok.extern.slf4j.Slf4j;

import org.springframework.data.elasticsearch.core.query.Query;

@Slf4j
public class EsCommonRepositoryWrapper<E extends BaseEntity> {

    /**
     * Held with a wildcard id type because the wrapper works for any id type;
     * getEsCommonRepository() restores a usable type when ids must be passed.
     */
    private final EsCommonRepository<E, ?> esCommonRepository;

    /**
     * Passed only to createForRecentTrue in the Recent query methods; the plain methods never read
     * it.
     */
    private final Class<E> entityClass;

    /**
     * Stores both references as given, with no null check. A null entityClass is only reached when
     * a Recent query method runs.
     */
    public EsCommonRepositoryWrapper(EsCommonRepository<E, ?> esCommonRepository, Class<E> entityClass) {
        this.esCommonRepository = esCommonRepository;
        this.entityClass = entityClass;
    }

    /**
     * Views the repository with Serializable ids so the id-taking methods accept any Serializable.
     * Generics are erased, so the cast performs no runtime check, and an id of another type
     * reaches the repository unchanged.
     */
    @SuppressWarnings("unchecked")
    private EsCommonRepository<E, Serializable> getEsCommonRepository(){
        return (EsCommonRepository<E, Serializable>) esCommonRepository;
    }


    /**
     * Builds a nested aggregation from the MainGroupDTO. Every aggregate method in this class
     * returns what aggregateDocs produces.
     */
    public DocumentAggregations aggregate(SimpleQuery<MainGroupDTO> query) {
        return getEsCommonRepository().aggregateDocs(
                AggregationQueryFactory
                        .nested(query.toSearchDoc())
                        .create()
        );
    }

    /**
     * Uses the same nested builder as aggregate. Only the final call changes, to
     * createForRecentTrue(entityClass), and the result still goes through aggregateDocs, not
     * aggregateRecentDocs.
     */
    public DocumentAggregations aggregateRecent(SimpleQuery<MainGroupDTO> query) {
        return getEsCommonRepository().aggregateDocs(
                AggregationQueryFactory
                        .nested(query.toSearchDoc())
                        .createForRecentTrue(entityClass)
        );
    }

    /**
     * Uses the nestedWithCount builder. Its Recent twin below differs only in the
     * createForRecentTrue finish.
     */
    public DocumentAggregations aggregateCount(SimpleQuery<MainGroupDTO> query) {
        return getEsCommonRepository().aggregateDocs(
                AggregationQueryFactory
                        .nestedWithCount(query.toSearchDoc())
                        .create()
        );
    }

    public DocumentAggregations aggregateRecentCount(SimpleQuery<MainGroupDTO> query) {
        return getEsCommonRepository().aggregateDocs(
                AggregationQueryFactory
                        .nestedWithCount(query.toSearchDoc())
                        .createForRecentTrue(entityClass)
        );
    }

    /**
     * Uses the nestedWithSum builder, with the same create/createForRecentTrue split as the count
     * pair.
     */
    public DocumentAggregations aggregateSum(SimpleQuery<MainGroupDTO> query) {
        return getEsCommonRepository().aggregateDocs(
                AggregationQueryFactory
                        .nestedWithSum(query.toSearchDoc())
                        .create()
        );
    }

    public DocumentAggregations aggregateRecentSum(SimpleQuery<MainGroupDTO> query) {
        return getEsCommonRepository().aggregateDocs(
                AggregationQueryFactory
                        .nestedWithSum(query.toSearchDoc())
                        .createForRecentTrue(entityClass)
        );
    }

    /**
     * The ByDay, ByWeek and ByMonth methods differ only in the builder chosen: nestedWithDay,
     * nestedWithWeek or nestedWithMonth.
     */
    public DocumentAggregations aggregateByDay(SimpleQuery<MainGroupDTO> query) {
        return getEsCommonRepository().aggregateDocs(
                AggregationQueryFactory
                        .nestedWithDay(query.toSearchDoc())
                        .create()
        );
    }

    public DocumentAggregations aggregateRecentByDay(SimpleQuery<MainGroupDTO> query) {
        return getEsCommonRepository().aggregateDocs(
                AggregationQueryFactory
                        .nestedWithDay(query.toSearchDoc())
                        .createForRecentTrue(entityClass)
        );
    }

    public DocumentAggregations aggregateByWeek(SimpleQuery<MainGroupDTO> query) {
        return getEsCommonRepository().aggregateDocs(
                AggregationQueryFactory
                        .nestedWithWeek(query.toSearchDoc())
                        .create()
        );
    }

    public DocumentAggregations aggregateRecentByWeek(SimpleQuery<MainGroupDTO> query) {
        return getEsCommonRepository().aggregateDocs(
                AggregationQueryFactory
                        .nestedWithWeek(query.toSearchDoc())
                        .createForRecentTrue(entityClass)
        );
    }

    /**
     * Monthly counterpart of aggregateByDay, built with nestedWithMonth.
     */
    public DocumentAggregations aggregateByMonth(SimpleQuery<MainGroupDTO> query) {
        return getEsCommonRepository().aggregateDocs(
                AggregationQueryFactory
                        .nestedWithMonth(query.toSearchDoc())
                        .create()
        );
    }

    public DocumentAggregations aggregateRecentByMonth(SimpleQuery<MainGroupDTO> query) {
        return getEsCommonRepository().aggregateDocs(
                AggregationQueryFactory
                        .nestedWithMonth(query.toSearchDoc())
                        .createForRecentTrue(entityClass)
        );
    }

    /**
     * Uses the metric builder rather than nested. The Metric methods below add Day, Week or Month
     * through metricWithDay, metricWithWeek and metricWithMonth.
     */
    public DocumentAggregations aggregateMetric(SimpleQuery<MainGroupDTO> query) {
        return getEsCommonRepository().aggregateDocs(
                AggregationQueryFactory
                        .metric(query.toSearchDoc())
                        .create()
        );
    }

    public DocumentAggregations aggregateRecentMetric(SimpleQuery<MainGroupDTO> query) {
        return getEsCommonRepository().aggregateDocs(
                AggregationQueryFactory
                        .metric(query.toSearchDoc())
                        .createForRecentTrue(entityClass)
        );
    }

    /**
     * Daily metric aggregation; its Recent twin swaps create() for
     * createForRecentTrue(entityClass).
     */
    public DocumentAggregations aggregateMetricByDay(SimpleQuery<MainGroupDTO> query) {
        return getEsCommonRepository().aggregateDocs(
                AggregationQueryFactory
                        .metricWithDay(query.toSearchDoc())
                        .create()
        );
    }

    public DocumentAggregations aggregateRecentMetricByDay(SimpleQuery<MainGroupDTO> query) {
        return getEsCommonRepository().aggregateDocs(
                AggregationQueryFactory
                        .metricWithDay(query.toSearchDoc())
                        .createForRecentTrue(entityClass)
        );
    }

    public DocumentAggregations aggregateMetricByWeek(SimpleQuery<MainGroupDTO> query) {
        return getEsCommonRepository().aggregateDocs(
                AggregationQueryFactory
                        .metricWithWeek(query.toSearchDoc())
                        .create()
        );
    }

    public DocumentAggregations aggregateRecentMetricByWeek(SimpleQuery<MainGroupDTO> query) {
        return getEsCommonRepository().aggregateDocs(
                AggregationQueryFactory
                        .metricWithWeek(query.toSearchDoc())
                        .createForRecentTrue(entityClass)
        );
    }

    /**
     * Monthly metric aggregation; the last of the metric builder variants.
     */
    public DocumentAggregations aggregateMetricByMonth(SimpleQuery<MainGroupDTO> query) {
        return getEsCommonRepository().aggregateDocs(
                AggregationQueryFactory
                        .metricWithMonth(query.toSearchDoc())
                        .create()
        );
    }

    public DocumentAggregations aggregateRecentMetricByMonth(SimpleQuery<MainGroupDTO> query) {
        return getEsCommonRepository().aggregateDocs(
                AggregationQueryFactory
                        .metricWithMonth(query.toSearchDoc())
                        .createForRecentTrue(entityClass)
        );
    }

    /**
     * The only aggregation here that takes a SingleValueGroupDTO rather than a MainGroupDTO,
     * through cardinalityWithDay.
     */
    public DocumentAggregations aggregateCardinalityByDay(SimpleQuery<SingleValueGroupDTO> query) {
        return getEsCommonRepository().aggregateDocs(
                AggregationQueryFactory
                        .cardinalityWithDay(query.toSearchDoc())
                        .create()
        );
    }

    public DocumentAggregations aggregateRecentCardinalityByDay(SimpleQuery<SingleValueGroupDTO> query) {
        return getEsCommonRepository().aggregateDocs(
                AggregationQueryFactory
                        .cardinalityWithDay(query.toSearchDoc())
                        .createForRecentTrue(entityClass)
        );
    }

    /**
     * Sends one composite Query to compositeHits and returns only what that single request yields.
     * compositeAllHits below leaves any further requests to the repository.
     */
    public CompositeAggregationResultWrapper<E> compositeHits(SimpleQuery<CompositeGroupDTO> query) {
        return getEsCommonRepository().compositeHits(
                CompositeAggregationQueryFactory
                        .composite(query.toSearchDoc())
                        .create()
        );
    }

    public CompositeAggregationResultWrapper<E> compositeRecentHits(SimpleQuery<CompositeGroupDTO> query) {
        return getEsCommonRepository().compositeHits(
                CompositeAggregationQueryFactory
                        .composite(query.toSearchDoc())
                        .createForRecentTrue(entityClass)
        );
    }

    /**
     * The lambda is not called here. The repository applies it to the CompositeGroupDTO whenever
     * it needs a Query, so each Query it builds ends with create().
     */
    public CompositeAggregationResultWrapper<E> compositeAllHits(SimpleQuery<CompositeGroupDTO> query) {
        Function<CompositeGroupDTO, Query> compositeQueryFactory = dto ->
                CompositeAggregationQueryFactory
                    .composite(dto)
                    .create();

        return getEsCommonRepository().compositeAllHits(query.toSearchDoc(), compositeQueryFactory);
    }

    /**
     * Same hand-off as compositeAllHits, except each Query the repository builds from the lambda
     * ends with createForRecentTrue(entityClass).
     */
    public CompositeAggregationResultWrapper<E> compositeRecentAllHits(SimpleQuery<CompositeGroupDTO> query) {

        Function<CompositeGroupDTO, Query> compositeQueryFactory = dto ->
                CompositeAggregationQueryFactory
                        .composite(dto)
                        .createForRecentTrue(entityClass);

        return getEsCommonRepository().compositeAllHits(query.toSearchDoc(), compositeQueryFactory);
    }

    /**
     * Builds the same composite Query as compositeHits but sends it through aggregateDocs, so the
     * caller gets DocumentAggregations instead of a hit wrapper.
     */
    public DocumentAggregations compositeAggregation(SimpleQuery<CompositeGroupDTO> query) {
        return getEsCommonRepository().aggregateDocs(
                CompositeAggregationQueryFactory
                        .composite(query.toSearchDoc())
                        .create()
        );
    }

    public DocumentAggregations compositeAggregationRecent(SimpleQuery<CompositeGroupDTO> query) {
        return getEsCommonRepository().aggregateDocs(
                CompositeAggregationQueryFactory
                        .composite(query.toSearchDoc())
                        .createForRecentTrue(entityClass)
        );
    }

    /**
     * Pairs a createForRecentTrue query with the repository's findRecentHits; findHits below pairs
     * create() with findHits.
     */
    public DocumentResultWrapper<E> findRecentHits(SimpleQuery<SearchDocDTO> query) {
        return getEsCommonRepository().findRecentHits(
                SearchDocQueryFactory
                        .searchDoc(query.toSearchDoc())
                        .createForRecentTrue(entityClass)
        );
    }

    public DocumentResultWrapper<E> findHits(SimpleQuery<SearchDocDTO> query) {
        return getEsCommonRepository().findHits(
                SearchDocQueryFactory
                        .searchDoc(query.toSearchDoc())
                        .create()
        );
    }

    /**
     * Takes a plain Serializable id, while the other lookups take a type parameter; both reach the
     * repository through the same cast.
     */
    public E findRecentDocByRecentId(Serializable id) {
        return getEsCommonRepository()
                .findRecentDocByRecentId(id);
    }

    public <U extends Serializable> E findDocById(U id){
        return getEsCommonRepository().findDocById(id);
    }

    public <U extends Serializable> DocumentResultWrapper<E> findRecentDocById(U id) {
        return getEsCommonRepository().findRecentDocById(id);
    }

    /**
     * The repository calls the lambda with a SearchDocDTO and gets a create()-built Query back;
     * paging and merging of results happen in the repository.
     */
    public List<E> findAllDocsBySearchAfter(SimpleQuery<SearchDocDTO> query) {
        Function<SearchDocDTO, Query> searchDocQueryFactory = dto ->
                SearchDocQueryFactory
                        .searchDoc(dto)
                .create();

        return getEsCommonRepository().findAllDocsBySearchAfter(query.toSearchDoc(), searchDocQueryFactory);
    }

    /**
     * Same contract as findAllDocsBySearchAfter, except each Query from the lambda ends with
     * createForRecentTrue(entityClass).
     */
    public List<E> findAllRecentDocsBySearchAfter(SimpleQuery<SearchDocDTO> query) {
        Function<SearchDocDTO, Query> searchDocQueryFactory = dto ->
                SearchDocQueryFactory
                        .searchDoc(dto)
                .createForRecentTrue(entityClass);
        return getEsCommonRepository().findAllRecentDocsBySearchAfter(query.toSearchDoc(), searchDocQueryFactory);
    }

    /**
     * Runs without a query, so no SimpleQuery or factory is involved.
     */
    public DocumentResultWrapper<E> findAllHits() {
        return getEsCommonRepository().findAllHits();
    }

    public DocumentResultWrapper<E> findRecentAllHits() {
        return getEsCommonRepository().findRecentAllHits();
    }

    public String indexAliasName() {
        return getEsCommonRepository().indexAliasName();
    }

    /**
     * Passes a day count, not index names; the map overload below deletes the named indices.
     */
    public void deleteIndex(int days) {
        getEsCommonRepository().deleteIndex(days);
    }

    public void deleteIndex(Map<String, List<String>> indexNames) {
        getEsCommonRepository().deleteIndex(indexNames);
    }

    /**
     * Forwards to the repository's merge(int day); the parameter name differs but the value is the
     * same.
     */
    public void merge(int days) {
        getEsCommonRepository().merge(days);
    }

    public void reindex(Map<String, List<String>> oldestIndexGroupByMonth) {
        getEsCommonRepository().reindex(oldestIndexGroupByMonth);
    }

    /**
     * Returns the repository's result typed as E, which is the type the caller passed in.
     */
    public E save(E entity) {
        return getEsCommonRepository()
                .save(entity);
    }

    public Iterable<E> saveAll(Iterable<E> list) {
        return getEsCommonRepository()
                .saveAll(list);
    }

    public E modifyWithIndexName(E entity, String index) {
        return getEsCommonRepository()
                .modifyWithIndexName(entity, index);
    }

    public E saveEmpty(E entity) {
        return getEsCommonRepository()
                .saveEmpty(entity);
    }

    /**
     * Fetches the document by id and then deletes by entity, so this takes a lookup plus a delete.
     * What happens when findDocById finds nothing is left to the repository's deleteDocByEntity.
     */
    public <U extends Serializable> String deleteById(U id) {
        E doc = findDocById(id);
        return getEsCommonRepository().deleteDocByEntity(doc);
    }

    /**
     * Widens the repository's returned id to Serializable, because the wrapper does not know the
     * concrete id type.
     */
    public <U extends Serializable> Serializable deleteRecentDocById(U id) {
        return getEsCommonRepository()
                .deleteRecentDocById(id);
    }

    /**
     * Calls Spring Data's inherited deleteAll, which removes every document the repository
     * manages.
     */
    public void deleteAll() {
        getEsCommonRepository().deleteAll();
    }

    /**
     * Accepts String ids only. They reach the inherited deleteAllById through the
     * Serializable-typed view of the repository.
     */
    public void deleteAllById(Iterable<String> iterable) {
        getEsCommonRepository().deleteAllById(iterable);

    }

    public List<CatIndexVO> catIndexVOList() {
        return getEsCommonRepository().catIndexVOList();
    }

    /**
     * Renamed pass-through to the repository's indexCount; it returns the Long unchanged.
     */
    public Long indexAllCount() {
        return getEsCommonRepository().indexCount();
    }
}
