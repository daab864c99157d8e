package com.jaltanex.egovframework.javaservice.esframework.repository.common;

import com.jaltanex.egovframework.javaservice.esframework.annotation.Recent;
import com.jaltanex.egovframework.javaservice.esframework.annotation.RecentId;
import com.jaltanex.egovframework.javaservice.esframework.annotation.RollingIndexName;
import com.jaltanex.egovframework.javaservice.esframework.util.ReflectionUtil;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.opensearch.data.client.orhlc.NativeSearchQueryBuilder;
import org.opensearch.data.core.OpenSearchOperations;
import org.opensearch.index.query.QueryBuilders;
import org.springframework.data.elasticsearch.NoSuchIndexException;
import org.springframework.data.elasticsearch.annotations.Field;
import org.springframework.data.elasticsearch.core.SearchHit;
import org.springframework.data.elasticsearch.core.mapping.IndexCoordinates;

/**
 * Keeps one recent document per recent id. On creation it looks up the documents now marked recent
 * for the recent ids of the entities about to be saved. Those in another index than the one the
 * entities go to (an earlier rolling index) are turned recent:false by setRecentFalseIfNotEqual,
 * those in that same index by setRecentFalseIfDuplicate; both are written back to their own index
 * by the caller. The new entities get recent:true through recentTrue.
 *
 * Creation fails for an entity class without @RecentId/@Recent fields or @Document.
 */
class RecentFieldConvertor<S extends T, T> {

    private final String recentFieldName;
    private final String targetIndexName;
    private final List<SearchHit<T>> recentHits;

    RecentFieldConvertor(Iterable<S> entities, Class<T> entityClazz, OpenSearchOperations openSearchOperations) {
        java.lang.reflect.Field recentIdField = ReflectionUtil.fieldInfo(entityClazz, RecentId.class);
        java.lang.reflect.Field recentField = ReflectionUtil.fieldInfo(entityClazz, Recent.class);
        this.recentFieldName = recentField.getName();

        IndexCoordinates aliasCoordinates = openSearchOperations.getIndexCoordinatesFor(entityClazz);
        this.targetIndexName = rollingIndexName(entityClazz, aliasCoordinates.getIndexName());

        List<Object> recentIds = ReflectionUtil.fieldValues(entities, RecentId.class).stream()
                .filter(Objects::nonNull)
                .toList();
        this.recentHits = recentIds.isEmpty() ? List.of()
                : findRecentHits(entityClazz, openSearchOperations, aliasCoordinates,
                        documentFieldName(recentIdField), documentFieldName(recentField), recentIds);
    }

    /**
     * The index is refreshed first, so a version saved just before is found too. A missing index
     * holds no earlier versions.
     */
    private List<SearchHit<T>> findRecentHits(Class<T> entityClazz, OpenSearchOperations openSearchOperations,
                                              IndexCoordinates aliasCoordinates, String recentIdName,
                                              String recentName, List<Object> recentIds) {
        try {
            openSearchOperations.indexOps(aliasCoordinates).refresh();
            NativeSearchQueryBuilder queryBuilder = new NativeSearchQueryBuilder()
                    .withQuery(QueryBuilders.boolQuery()
                            .filter(QueryBuilders.termsQuery(recentIdName, recentIds))
                            .filter(QueryBuilders.termQuery(recentName, true)))
                    .withMaxResults(10000);
            return openSearchOperations.search(queryBuilder.build(), entityClazz, aliasCoordinates).getSearchHits();
        } catch (NoSuchIndexException e) {
            return List.of();
        }
    }

    /**
     * The recent documents passed through the given step, grouped by the index they are in; a step
     * answering null leaves the document out.
     */
    Map<String, List<T>> listMapGroupByIndex(Function<SearchHit<T>, T> step) {
        return recentHits.stream()
                .map(hit -> Optional.ofNullable(step.apply(hit)).map(doc -> Map.entry(hit.getIndex(), doc)))
                .flatMap(Optional::stream)
                .collect(Collectors.groupingBy(Map.Entry::getKey,
                        Collectors.mapping(Map.Entry::getValue, Collectors.toList())));
    }

    T setRecentFalseIfNotEqual(SearchHit<T> hit) {
        return targetIndexName.equals(hit.getIndex()) ? null : recentFalse(hit.getContent());
    }

    T setRecentFalseIfDuplicate(SearchHit<T> hit) {
        return targetIndexName.equals(hit.getIndex()) ? recentFalse(hit.getContent()) : null;
    }

    S recentTrue(S entity) {
        ReflectionUtil.setValue(entity, recentFieldName, true);
        return entity;
    }

    private T recentFalse(T doc) {
        ReflectionUtil.setValue(doc, recentFieldName, false);
        return doc;
    }

    /**
     * The index the entities are written to: the alias name, plus "-" and the @RollingIndexName
     * method's value for rolling entities (e.g. "jiraissue-2025-05-17").
     */
    private static String rollingIndexName(Class<?> entityClazz, String indexName) {
        try {
            Method method = ReflectionUtil.methodInfo(entityClazz, RollingIndexName.class);
            return indexName + "-" + method.invoke(entityClazz.getConstructor().newInstance());
        } catch (Exception e) {
            return indexName;
        }
    }

    private static String documentFieldName(java.lang.reflect.Field field) {
        return Optional.ofNullable(field.getAnnotation(Field.class))
                .map(Field::name)
                .filter(name -> !name.isEmpty())
                .orElse(field.getName());
    }
}
