/*
 * Stores and reads documents of one entity type in OpenSearch, writing entities into a rolling
 * index whose name is the base index name plus a suffix from the entity's @RollingIndexName
 * method. Saving stamps the created and updated dates. For entities whose class carries
 * @ElasticSearchIndex, saving also clears the id and passes the entity through
 * RecentFieldConvertor: the documents it returns per index are written first, then the entities it
 * keeps are written into the rolling index. Reads offer plain, recent-only, scroll, search_after
 * and composite-aggregation paging, and wrap the hits in result wrappers. Maintenance methods list
 * the indexes behind the base name, and reindex or delete the dated ones that fall outside a
 * window of recent days, using the date format detected once at construction.
 */
package com.jaltanex.egovframework.javaservice.esframework.repository.common;

import com.jaltanex.api.util.ApplicationContextProvider;
import com.jaltanex.egovframework.javaservice.esframework.annotation.ElasticSearchCreatedDate;
import com.jaltanex.egovframework.javaservice.esframework.annotation.ElasticSearchIndex;
import com.jaltanex.egovframework.javaservice.esframework.annotation.ElasticSearchUpdateDate;
import com.jaltanex.egovframework.javaservice.esframework.annotation.Recent;
import com.jaltanex.egovframework.javaservice.esframework.annotation.RecentId;
import com.jaltanex.egovframework.javaservice.esframework.annotation.RollingIndexName;
import com.jaltanex.egovframework.javaservice.esframework.esquery.SimpleQuery;
import com.jaltanex.egovframework.javaservice.esframework.factory.SearchDocQueryFactory;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.CompositeGroupDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SearchDocDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.CatIndexVO;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.CompositeAggregationResultWrapper;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.DocumentAggregations;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.DocumentResultWrapper;
import com.jaltanex.egovframework.javaservice.esframework.util.ReflectionUtil;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.StreamSupport;

import lombok.extern.slf4j.Slf4j;

import org.apache.http.util.EntityUtils;
import org.opensearch.client.Request;
import org.opensearch.client.RequestOptions;
import org.opensearch.client.Response;
import org.opensearch.client.RestHighLevelClient;
import org.opensearch.common.unit.TimeValue;
import org.opensearch.data.client.orhlc.NativeSearchQuery;
import org.opensearch.data.client.orhlc.NativeSearchQueryBuilder;
import org.opensearch.data.client.orhlc.OpenSearchRestTemplate;
import org.opensearch.data.core.OpenSearchOperations;
import org.opensearch.index.query.BoolQueryBuilder;
import org.opensearch.index.query.QueryBuilders;
import org.opensearch.index.query.TermsQueryBuilder;
import org.opensearch.index.reindex.ReindexRequest;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.data.annotation.Id;
import org.springframework.data.elasticsearch.NoSuchIndexException;
import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.data.elasticsearch.annotations.Field;
import org.springframework.data.elasticsearch.core.IndexOperations;
import org.springframework.data.elasticsearch.core.SearchHit;
import org.springframework.data.elasticsearch.core.SearchHits;
import org.springframework.data.elasticsearch.core.SearchScrollHits;
import org.springframework.data.elasticsearch.core.mapping.IndexCoordinates;
import org.springframework.data.elasticsearch.core.query.Query;
import org.springframework.data.elasticsearch.repository.support.ElasticsearchEntityInformation;

@Slf4j
public class EsCommonRepositoryImpl<T, U extends Serializable> extends SimpleElasticsearchWrapperRepository<T, U> {

    /**
     * Java type taken from the repository metadata; it is the mapping target of every search and
     * the class whose annotations drive date stamping, id clearing and index naming.
     */
    private final Class<T> entityClazz;
    private final OpenSearchOperations openSearchOperations;
    /**
     * Chosen once from the rolling index suffix when the repository is built; dayList formats
     * daily index names with it, so the names it builds follow the suffix shape seen at that
     * moment.
     */
    private final SimpleDateFormat defaultFormater;

    public EsCommonRepositoryImpl(ElasticsearchEntityInformation<T, U> metadata, OpenSearchOperations openSearchOperations) {
        super(metadata, openSearchOperations);
        this.entityClazz = metadata.getJavaType();
        this.openSearchOperations = openSearchOperations;
        // rollingIndexNameSuffix goes through rollingIndexName(), so an entity class without
        // @Document makes construction fail with IllegalArgumentException.
        this.defaultFormater = new SimpleDateFormat(findDateFormat(rollingIndexNameSuffix()));
    }

    @Override
    public DocumentAggregations aggregateRecentDocs(Query query) {return new DocumentAggregations(openSearchOperations.search(query, entityClazz)); }

    @Override
    public DocumentAggregations aggregateDocs(Query query) { return new DocumentAggregations(openSearchOperations.search(query, entityClazz)); }

    @Override
    public DocumentResultWrapper<T> findAllHits() {
        NativeSearchQueryBuilder nativeSearchQueryBuilder = new NativeSearchQueryBuilder();
        // 10000 is OpenSearch's default index.max_result_window, so this one search returns at
        // most 10000 hits and there is no paging beyond that.
        nativeSearchQueryBuilder.withMaxResults(10000);
        return new DocumentResultWrapper<>(openSearchOperations.search(nativeSearchQueryBuilder.build(), entityClazz), entityClazz);
    }

    @Override
    public DocumentResultWrapper<T> findHits(Query query) { return new DocumentResultWrapper<>(openSearchOperations.search(query, entityClazz), entityClazz); }

    @Override
    public DocumentResultWrapper<T> findRecentAllHits() {
        // Optional.of needs the @Recent field to also carry @Field; an empty @Field name falls
        // back to the Java field name, so the query targets whatever name the document mapping
        // uses.
        String recentFieldName = Optional.of(ReflectionUtil.fieldInfo(entityClazz, Recent.class).getAnnotation(Field.class).name())
                .filter(s -> !s.isEmpty())
                .orElse(ReflectionUtil.fieldInfo(entityClazz, Recent.class).getName());
        // A terms query with the single value true, wrapped in a bool must clause, keeps only
        // documents flagged as the current version.
        TermsQueryBuilder termsQueryBuilder = QueryBuilders.termsQuery(recentFieldName, true);
        BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();
        boolQueryBuilder.must(termsQueryBuilder);

        NativeSearchQueryBuilder nativeSearchQueryBuilder = new NativeSearchQueryBuilder();
        nativeSearchQueryBuilder.withQuery(boolQueryBuilder) ;
        nativeSearchQueryBuilder.withMaxResults(10000);

        return new DocumentResultWrapper<>(openSearchOperations.search(nativeSearchQueryBuilder.build(), entityClazz), entityClazz);
    }

    @Override
    public DocumentResultWrapper<T> findRecentHits(Query query) {
        try {
            return new DocumentResultWrapper<>(openSearchOperations.search(query, entityClazz), entityClazz);
        } catch (NoSuchIndexException e) {
            String errorMessage = e.getMessage();
            if (errorMessage != null && errorMessage.contains("no such index")) {
                throw new IllegalArgumentException(e.getMessage());
            }
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    @Override
    public T findRecentDocByRecentId(U recentId) {
        try {
            String recentIdFieldName = Optional.of(ReflectionUtil.fieldInfo(entityClazz, RecentId.class).getAnnotation(Field.class).name())
                    .filter(s -> !s.isEmpty())
                    .orElse(ReflectionUtil.fieldInfo(entityClazz, RecentId.class).getName());
            String recentFieldName = Optional.of(ReflectionUtil.fieldInfo(entityClazz, Recent.class).getAnnotation(Field.class).name())
                    .filter(s -> !s.isEmpty())
                    .orElse(ReflectionUtil.fieldInfo(entityClazz, Recent.class).getName());

            // Both term filters must match: the given recent id and recent = true, so only the
            // current version of that logical record is found.
            SearchDocDTO searchDocDTO = SimpleQuery
                    .termQueryFilter(recentIdFieldName, recentId)
                    .andTermQueryFilter(recentFieldName, true)
                    .toSearchDoc();
            DocumentResultWrapper<T> documentSearchResult =
                    new DocumentResultWrapper<>(
                            openSearchOperations.search(SearchDocQueryFactory.searchDoc(searchDocDTO).create(),
                                    entityClazz),
                            entityClazz
                    );

            // Runs inside the try, so any failure thrown by fetchOnlyOne is also turned into
            // IllegalArgumentException by the catch blocks below.
            return documentSearchResult.fetchOnlyOne();
        } catch (NoSuchIndexException e) {
            String errorMessage = e.getMessage();
            if (errorMessage != null && errorMessage.contains("no such index")) {
                throw new IllegalArgumentException(e.getMessage());
            }
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    @Override
    public T findDocById(U id) { return openSearchOperations.get(String.valueOf(id), entityClazz); }

    @Override
    public DocumentResultWrapper<T> findRecentDocById(U id) {
        // Builds an ids query for the single id and searches with it, so the result comes back as
        // search hits in a wrapper instead of as a bare entity.
        Query query = openSearchOperations.idsQuery(List.of(String.valueOf(id)));
        return new DocumentResultWrapper<>(openSearchOperations.search(query, entityClazz), entityClazz);
    }

    @Override
    public <S extends T> S saveEmpty(S entity) { return openSearchOperations.save(entity, rollingIndexName()); }

    @Override
    public <S extends T> Iterable<S> saveAll(Iterable<S> entities) {
        // Each entity goes through save on its own, one after another, so each one gets its own
        // recent-flag pass and its own write requests.
        return StreamSupport.stream(entities.spliterator(), false)
                .toList()
                .stream()
                .map(this::save)
                .collect(Collectors.toList());
    }

    @Override
    public <S extends T> S modifyWithIndexName(S entity, String indexName) { return (S) openSearchOperations.save(entity, IndexCoordinates.of(indexName));  }

    @Override
    public <S extends T> S save(S entity) {
        ElasticSearchIndex elasticSearchIndexAnnotation
                = (ElasticSearchIndex) AnnotationUtils.findAnnotation(entityClazz, ElasticSearchIndex.class);


        // The created date is filled only when the field is still null, so a document that is
        // saved again keeps its first creation time.
        if (ReflectionUtil.isExistFieldWithAnnotation(entityClazz, ElasticSearchCreatedDate.class)) {
            String createDateName = ReflectionUtil.fieldInfo(entityClazz, ElasticSearchCreatedDate.class).getName();

            Date value = (Date) ReflectionUtil.getValue(entity, createDateName);
            if (value == null) {
                ReflectionUtil.setValue(entity, createDateName, generateDate(new Date()));
            }
        }

        if (ReflectionUtil.isExistFieldWithAnnotation(entityClazz, ElasticSearchUpdateDate.class)) {
            String updateDateName = ReflectionUtil.fieldInfo(entityClazz, ElasticSearchUpdateDate.class).getName();
            // The update date is overwritten on every save, with no null check.
            ReflectionUtil.setValue(entity, updateDateName, generateDate(new Date()));
        }

        // Without @ElasticSearchIndex the entity is stored with a plain save into the index
        // resolved for the class, and the recent-flag logic is skipped.
        if (elasticSearchIndexAnnotation == null) {
            return openSearchOperations.save(entity);
        }

        if (ReflectionUtil.isExistFieldWithAnnotation(entityClazz, Id.class)) {
            String idName = ReflectionUtil.fieldInfo(entityClazz, Id.class).getName();
            // Clearing the id before writing lets the store assign a new id, so each save adds a
            // new document instead of overwriting the earlier one.
            ReflectionUtil.setValue(entity, idName, null);
        }

        // The result is used only to log when nothing was written; the method returns the argument
        // it was given, not the stored copies.
        Iterable<S> saved = saveSupport(List.of(entity));

        if (!saved.iterator().hasNext()) { log.info("저장할 데이터가 없습니다."); }

        return entity;
    }


    private Date generateDate(Date date) {
        // Reads the moment as local time in the fixed UTC+9 offset and rebuilds it in that same
        // offset, so the returned Date is a new object for the same instant.
        LocalDateTime localDateTime = LocalDateTime.ofInstant(date.toInstant(),
                ZoneId.of("UTC+9") // "GMT+9"는 "UTC+9"
        );

        // 시간대를 설정할 때 정확한 ZoneId 사용
        ZonedDateTime zonedDateTime = ZonedDateTime.of(localDateTime, ZoneId.of("UTC+9"));

        return Date.from(zonedDateTime.toInstant());
    }

    /**
     * If the convertor cannot be built, nothing is saved and an IllegalArgumentException is thrown.
     */
    private <S extends T> Iterable<S> saveSupport(Iterable<S> entities) {

        log.info("[ 공통저장소_구현체 :: saveSupport ] entities = {}", entities);

        RecentFieldConvertor<S, T> recentFieldConvertor;
        try {
            // The constructor's exception is logged, then rethrown as IllegalArgumentException
            // with its cause attached, before any write has been made.
            recentFieldConvertor = new RecentFieldConvertor<>(entities, entityClazz, openSearchOperations);
        } catch(Exception e) {
            log.info(e.getMessage());
            throw new IllegalArgumentException(e.getMessage(), e);
        }

        //인덱스가 다른 경우, 인덱스별 Group 해서 recent:false
        Map<String, List<T>> recentFalseListIfNotEqual = recentFieldConvertor.listMapGroupByIndex(recentFieldConvertor::setRecentFalseIfNotEqual);
        // Runs before the second grouping and before the new documents are written, so the
        // documents returned for other indexes are stored first.
        saveRecentFalseList(recentFalseListIfNotEqual);

        //인덱스가 같은 경우, 인덱스별 Group 해서 recent:false
        Map<String, List<T>> recentFalseListIfDuplicate = recentFieldConvertor.listMapGroupByIndex(recentFieldConvertor::setRecentFalseIfDuplicate);
        // Map keys are index names; the documents grouped under each key are written back into
        // that index by saveRecentFalseList.
        saveRecentFalseList(recentFalseListIfDuplicate);

        // Null entities are skipped, and recentTrue may return null to drop an entity, so the
        // returned list can be shorter than the input.
        List<S> recentTrueList = StreamSupport.stream(entities.spliterator(), false)
                .filter(Objects::nonNull)
                .map(recentFieldConvertor::recentTrue)
                .filter(Objects::nonNull)
                .toList();

        // Each remaining entity is written into the current rolling index with its own request.
        return recentTrueList.stream()
                .map(doc -> openSearchOperations.save(doc, rollingIndexName()))
                .collect(Collectors.toList());
    }

    private <S> void saveRecentFalseList(Map<String, List<S>> recentFalseListMap) {
        // Keys are index names; every document is saved into its key's index with its own request,
        // and there is no bulk call.
        recentFalseListMap.forEach((key, values ) -> values
                .forEach(value ->  openSearchOperations.save(value, IndexCoordinates.of(key))));
    }

    @Override
    public List<T> findRecentDocsByScrollApi(Query query) {
        // The cast requires the injected operations object to be an OpenSearchRestTemplate,
        // because the scroll start, continue and clear calls used here are only reached through
        // that type.
        OpenSearchRestTemplate template = (OpenSearchRestTemplate) openSearchOperations;
        IndexCoordinates indexCoordinatesFor = template.getIndexCoordinatesFor(entityClazz);

        // The scroll context is kept alive for 60000 ms between requests, so each following page
        // must be fetched within a minute.
        SearchScrollHits<T> scroll = template.searchScrollStart(60000, query, entityClazz, indexCoordinatesFor);
        String scrollId = scroll.getScrollId();
        List<T> entities = new ArrayList<>();

        // Pages are read until one comes back with no hits; each loop adds the hit contents and
        // keeps the latest scroll id for the next request.
        while (scroll.hasSearchHits()) {
            entities.addAll(scroll.getSearchHits().stream().map(SearchHit::getContent).toList());
            scrollId = scroll.getScrollId();
            // 다음 스크롤 요청
            scroll =
                    template.searchScrollContinue(scrollId, 60000, entityClazz, indexCoordinatesFor);
        }
        // The assert runs only when assertions are enabled with -ea; otherwise the clear request
        // is sent with whatever id the last page returned.
        assert scrollId != null;
        // Clearing the scroll context frees it on the server right away instead of leaving it
        // until the keep-alive runs out.
        template.searchScrollClear(List.of(scrollId));
        return entities;
    }

    @Override
    public List<T> findDocsByScrollApi(Query query) {
        // Same loop as findRecentDocsByScrollApi, but the query must be a NativeSearchQuery,
        // otherwise the cast throws ClassCastException.
        NativeSearchQuery nativeSearchQuery = (NativeSearchQuery) query;
        OpenSearchRestTemplate template = (OpenSearchRestTemplate) openSearchOperations;
        IndexCoordinates indexCoordinatesFor = template.getIndexCoordinatesFor(entityClazz);

        SearchScrollHits<T> scroll = template.searchScrollStart(60000, nativeSearchQuery, entityClazz, indexCoordinatesFor);
        String scrollId = scroll.getScrollId();
        List<T> entities = new ArrayList<>();

        while (scroll.hasSearchHits()) {
            entities.addAll(scroll.getSearchHits().stream().map(SearchHit::getContent).toList());
            scrollId = scroll.getScrollId();
            // 다음 스크롤 요청
            scroll =
                    template.searchScrollContinue(scrollId, 60000, entityClazz, indexCoordinatesFor);
        }
        assert scrollId != null;
        template.searchScrollClear(List.of(scrollId));
        return entities;
    }

    @Override
    public DocumentResultWrapper<T> findRecentDocsBySearchAfter(Query query, List<Object> searchAfter) {
        // A null cursor is treated like an empty one.
        if (searchAfter == null) {
            searchAfter = new ArrayList<>();
        }

        // An empty cursor leaves the query as it is, so the first page is returned; a non-empty
        // cursor is written into the caller's query object, which changes that object.
        if (!searchAfter.isEmpty()) {
            query.setSearchAfter(searchAfter);
        }

        SearchHits<T> search = openSearchOperations.search(query, entityClazz);
        return new DocumentResultWrapper<>(search, entityClazz);
    }

    @Override
    public DocumentResultWrapper<T> findDocsBySearchAfter(Query query, List<Object> searchAfter) {

        if (searchAfter == null) {
            searchAfter = new ArrayList<>();
        }

        // The cast requires a NativeSearchQuery; the cursor is then set on the same object the
        // caller passed in.
        NativeSearchQuery nativeSearchQuery = (NativeSearchQuery) query;

        if (!searchAfter.isEmpty()) {
            nativeSearchQuery.setSearchAfter(searchAfter);
        }

        SearchHits<T> search  =  openSearchOperations.search(nativeSearchQuery, entityClazz);


        return new DocumentResultWrapper<>(search, entityClazz);
    }


    @Override
    public CompositeAggregationResultWrapper<T> compositeHits(Query query) {
        // The converter is passed along so the wrapper can turn the aggregation's top hits into
        // entities.
        return new CompositeAggregationResultWrapper<>(openSearchOperations.search(query, entityClazz),
                openSearchOperations.getElasticsearchConverter(), entityClazz);
    }

    /**
     * Reads every page of the composite aggregation: each page's after key goes into the DTO and
     * the query is built again from it, until a page comes back with fewer buckets than the page
     * size. The top hits of all pages are returned together.
     */
    @Override
    public CompositeAggregationResultWrapper<T> compositeAllHits(CompositeGroupDTO searchDoc, Function<CompositeGroupDTO, Query> queryFactory) {
        List<T> docs = new ArrayList<>();
        CompositeAggregationResultWrapper<T> page;
        do {
            // Example with page size 100: pages of 100, 100 and 37 buckets give three requests,
            // and the third stops the loop because 37 is below 100. The DTO keeps the last after
            // key afterwards.
            page = compositeHits(queryFactory.apply(searchDoc));
            docs.addAll(page.toDocs());
            searchDoc.setAfterKey(page.getAfterKey());
        } while (page.getAfterKey() != null && page.getBucketCount() >= searchDoc.getSize());

        return new CompositeAggregationResultWrapper<>(docs, entityClazz);
    }

    @Override
    public List<T> findAllDocsBySearchAfter(SearchDocDTO dto, Function<SearchDocDTO, Query> queryFactory) {
        return findAllBySearchAfter(dto, queryFactory);
    }

    @Override
    public List<T> findAllRecentDocsBySearchAfter(SearchDocDTO dto, Function<SearchDocDTO, Query> queryFactory) {
        return findAllBySearchAfter(dto, queryFactory);
    }

    /**
     * Reads page after page with search_after: the last hit's sort values go into the DTO and the
     * query is built again, until a page comes back short. The query needs a sort.
     */
    private List<T> findAllBySearchAfter(SearchDocDTO dto, Function<SearchDocDTO, Query> queryFactory) {
        List<T> docs = new ArrayList<>();
        DocumentResultWrapper<T> page;
        List<T> pageDocs;
        do {
            // The query is rebuilt from the DTO on every pass, so the cursor stored by
            // setSearchAfter on the previous pass decides which page comes back.
            page = new DocumentResultWrapper<>(openSearchOperations.search(queryFactory.apply(dto), entityClazz), entityClazz);
            pageDocs = page.toDocs();
            docs.addAll(pageDocs);
            dto.setSearchAfter(page.getLastSortValue());
        } while (!pageDocs.isEmpty() && pageDocs.size() >= dto.getSize() && !dto.getSearchAfter().isEmpty());

        return docs;
    }

    @Override
    public String indexAliasName() {
        // The name is taken from the index coordinates resolved for the entity class, without any
        // rolling suffix; other methods use it as the prefix of daily index names.
        IndexCoordinates indexCoordinatesFor = openSearchOperations.getIndexCoordinatesFor(entityClazz);
        return indexCoordinatesFor.getIndexName();
    }

    @Override
    public void deleteIndexWithDayRange(int day) {
        // Deletes every index that indexWithDayRange returns, that is, the indexes outside the
        // window of recent days that are not month indexes, one delete call at a time.
        indexWithDayRange(day).forEach(indexName -> {
            log.info("delete-index->{}", indexName);
            this.deleteIndex(IndexCoordinates.of(indexName));
        });
    }

    @Override
    public void deleteIndex(int days) {
        deleteIndexWithDayRange(days);
    }

    /**
     * Deletes every index listed in the map's values, e.g. the daily indexes reindex has copied
     * into their month index (the keys).
     */
    @Override
    public void deleteIndex(Map<String, List<String>> indexNames) {
        indexNames.values().stream()
                .flatMap(List::stream)
                .forEach(indexName -> {
                    log.info("delete-index->{}", indexName);
                    this.deleteIndex(IndexCoordinates.of(indexName));
                });
    }

    @Override
    public String deleteDocByEntity(T entity) { return openSearchOperations.delete(entity); }

    @Override
    public U deleteRecentDocById(U id) {
        // Delegates to deleteAllById with a one-element list and returns the id it was given, not
        // a value read back from the store.
        this.deleteAllById(List.of(id));
        return id;
    }

    private IndexCoordinates rollingIndexName() {
        // The base index name is only resolved when the class carries @Document; otherwise the
        // method throws below.
        Document document = (Document) AnnotationUtils.findAnnotation(entityClazz, Document.class);

        if (document != null) {
            IndexCoordinates indexCoordinatesFor = openSearchOperations.getIndexCoordinatesFor(entityClazz);
            String indexName = indexCoordinatesFor.getIndexName();

            try {
                // Looks up a method on the entity class annotated with @RollingIndexName; its
                // return value becomes the index suffix.
                Method method = ReflectionUtil.methodInfo(entityClazz, RollingIndexName.class); //TODO : 결과값 없으면 처리?
                if (method != null) {
                    Constructor<T> constructor = entityClazz.getConstructor();
                    // The suffix method is called on a new instance made with the public
                    // no-argument constructor, not on the entity being saved, so the suffix cannot
                    // depend on that entity's fields.
                    T t = constructor.newInstance();
                    // Example: base name "log" and a method returning a suffix in the form
                    // yyyyMMdd give the index "log-" followed by that suffix.
                    return  IndexCoordinates.of(indexName + "-" + method.invoke(t));
                } else {
                    return  IndexCoordinates.of(indexName);
                }
            } catch (Exception e) { // TODO : 다른 예외 처리?
                return  IndexCoordinates.of(indexName);
            }
        }
        throw new IllegalArgumentException("인덱스명을 확인해주시길 바랍니다.");
    }


    private String rollingIndexNameSuffix() {
        String indexName = rollingIndexName().getIndexName();
        // Splits at the first hyphen only; with no hyphen in the name, the string "0000-00-00" is
        // returned, which findDateFormat then tests like any other suffix.
        return  Optional.of(indexName.split("-", 2))
                .filter(n -> n.length > 1)
                .map(n -> n[1]) .orElse("0000-00-00");
    }

    @Override
    public void mergeWithReindex(int day) {
        // Groups each dated index under its month index by replacing the last two characters with
        // "00", so "name-yyyy-MM-dd" joins the group "name-yyyy-MM-00" and "name-yyyyMMdd" joins
        // "name-yyyyMM00".
        Map<String, String[]> indexNameGroupByMonth = indexWithDayRange(day)
                .stream()
                .collect(Collectors.groupingBy(i -> i.substring(0, i.length() - 2) + "00"))
                .entrySet()
                .stream()
                .collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().toArray(new String[0])));

        // A single request object is reused, and the source and destination are reset for each
        // index before it is sent.
        ReindexRequest reindexRequest = new ReindexRequest();
        reindexRequest.setTimeout(TimeValue.MAX_VALUE);
        reindexRequest.setRefresh(true);

        log.info("reindex 시작");
        indexNameGroupByMonth.forEach((key, value) -> {
            for (String docIndexName : value) {
                try {
                    reindexRequest.setSourceIndices(docIndexName);
                    reindexRequest.setDestIndex(key);
                    // A failure after all retries leaves the loop as IllegalArgumentException, so
                    // the delete phase below never runs and no source index is lost.
                    reindexRequest(reindexRequest, 0);
                } catch (Exception e) {
                    throw new IllegalArgumentException(e);
                }
            }
        });
        log.info("reindex 종료");

        log.info("reindex 이후 delete 시작");
        // Sources are deleted only after every reindex has succeeded; a failed delete stops the
        // loop and leaves the remaining sources in place.
        indexNameGroupByMonth.forEach((key, value) -> {
            for (String docIndexName : value) {
                try {
                    deleteIndex(IndexCoordinates.of(docIndexName));
                } catch (Exception e) {
                    throw new IllegalArgumentException(e);
                }
            }
        });
        log.info("reindex 이후 delete 종료");
    }

    @Override
    public void merge(int day) {
        mergeWithReindex(day);
    }

    /**
     * Copies each listed index (values) into the index named by its key, one request per source
     * with the same retries as mergeWithReindex. The sources are left in place.
     */
    @Override
    public void reindex(Map<String, List<String>> oldestIndexGroupByMonth) {
        oldestIndexGroupByMonth.forEach((destIndex, sourceIndices) -> sourceIndices.forEach(sourceIndex -> {
            ReindexRequest reindexRequest = new ReindexRequest();
            reindexRequest.setTimeout(TimeValue.MAX_VALUE);
            reindexRequest.setRefresh(true);
            reindexRequest.setSourceIndices(sourceIndex);
            reindexRequest.setDestIndex(destIndex);
            reindexRequest(reindexRequest, 0);
        }));
    }

    private void reindexRequest(ReindexRequest reindexRequest, int count) {
        try {
            // The client bean is looked up from the application context on every attempt.
            RestHighLevelClient restHighLevelClient = ApplicationContextProvider.getBean(RestHighLevelClient.class);
            restHighLevelClient.reindex(reindexRequest, RequestOptions.DEFAULT);
        } catch (Exception e) {
            try {
                // Waits 10 seconds before deciding whether to retry, so even the final failure is
                // delayed by that pause.
                Thread.sleep(10000L);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }

            // count starts at 0 and grows by one per retry, so the request is tried 11 times in
            // total before the last error is thrown as IllegalArgumentException.
            if (count > 9) { // 재 요청 10회만 처리
                log.warn("인덱스 머지 요청 시도 처리 초과");
                log.warn("인덱스 요청 본문 : {}", reindexRequest);
                throw new IllegalArgumentException(e.getMessage());
            }
            count++;
            log.info("요청 재시도 : {}", count);
            log.info("인덱스 요청 본문 : {}", reindexRequest);
            // Retries by recursion with the same request object, so each retry adds a stack frame.
            reindexRequest(reindexRequest, count);
        }
    }

    /*
        TODO : 날짜별 필터링?
     */
    @Override
    public List<CatIndexVO> catIndexVOList() {
        IndexCoordinates indexCoordinatesFor = openSearchOperations.getIndexCoordinatesFor(entityClazz);
        String indexName = indexCoordinatesFor.getIndexName();
        RestHighLevelClient restHighLevelClient = ApplicationContextProvider.getBean(RestHighLevelClient.class);

        try {
            ObjectMapper objectMapper = new ObjectMapper();
            // The cat indices API with format=json returns a JSON array with one object per index
            // matching the base name.
            Request request = new Request("GET", "/_cat/indices/" + indexName + "?format=json");

            Response response = restHighLevelClient.getLowLevelClient().performRequest(request);
            String responseBody = EntityUtils.toString(response.getEntity());

            // The target type of the TypeReference is taken from the method's return type,
            // List<CatIndexVO>.
            return objectMapper.readValue(responseBody, new TypeReference<>() {});
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    @Override
    public Long indexCount() {
        RestHighLevelClient restHighLevelClient = ApplicationContextProvider.getBean(RestHighLevelClient.class);

        try {
            ObjectMapper objectMapper = new ObjectMapper();
            // The _alias API answers with a JSON object that has one key per index holding the
            // alias.
            Request request = new Request("GET", "/_alias/" + this.indexAliasName());
            Response response = restHighLevelClient.getLowLevelClient().performRequest(request);
            String responseBody = EntityUtils.toString(response.getEntity());

            HashMap hashMap =  objectMapper.readValue(responseBody, HashMap.class);

            // Counting the keys of that object gives the number of indexes behind the alias.
            return (long) hashMap.size();
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    private Set<String> indexNames() {
        IndexCoordinates indexCoordinatesFor = openSearchOperations.getIndexCoordinatesFor(entityClazz);
        String indexName = indexCoordinatesFor.getIndexName();
        IndexOperations indexOperations = openSearchOperations.indexOps(IndexCoordinates.of(indexName));

        // The keys of the returned map are index names, so this gives the set of indexes behind
        // the base name.
        return indexOperations.getAliasesForIndex(indexName).keySet();
    }

    private List<String> indexWithDayRange (int day) {
        Set<String> indexNames = this.indexNames();

        List<String> days = dayList(day);

        // Keeps the names outside the day window that are not month indexes: a suffix such as
        // "yyyy-MM-00", with its hyphens removed, is eight characters ending in "00", so
        // lastIndexOf returns 6 and the name is dropped. Each index name is expected to contain a
        // hyphen.
        return indexNames.stream()
                .filter(indexName -> !days.contains(indexName) &&
                        indexName.split("-", 2)[1].replace("-", "").lastIndexOf("00") != 6)
                .collect(Collectors.toList());
    }


    private void deleteIndex(IndexCoordinates indexCoordinates) {
        IndexOperations indexOperations = openSearchOperations.indexOps(indexCoordinates);
        // Deletes the whole index named by the coordinates, not single documents.
        indexOperations.delete();
    }
    private String findDateFormat(String date) {
        String[] formats = {"yyyy-MM-dd", "yyyyMMdd"};

        for (String format : formats) {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            // Strict parsing rejects out-of-range fields, such as a month of 00, instead of
            // rolling them over into the next field.
            sdf.setLenient(false); // 엄격 모드
            try {
                sdf.parse(date); // 날짜 문자열을 파싱
                return format;   // 파싱에 성공하면 해당 포맷 반환
            } catch (ParseException ignored) {
                // 다음 포맷으로 재시도
            }
        }
        // When no format parses the suffix, the hyphenated form is used.
        return formats[0];
    }

    private List<String> dayList(int range) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Example with range 3: the calendar starts two days back, and the loop yields names for
        // two days ago, yesterday and today. A range of 0 or below gives an empty list.
        calendar.add(Calendar.DATE, -(Math.abs(range) - 1));
        Date daysAgo = calendar.getTime();
        calendar.setTime(daysAgo);
        return IntStream.range(0, range)
                .boxed()
                .map(i -> {
                    // The shared calendar is moved forward one day after each name, so the names
                    // come out in date order, each built from the base name, a hyphen and the date
                    // in the format chosen at construction.
                    String day = defaultFormater.format(calendar.getTime());
                    calendar.add(Calendar.DATE, 1);
                    return this.indexAliasName() + "-" + day;
                })
                .collect(Collectors.toList());
    }
}
