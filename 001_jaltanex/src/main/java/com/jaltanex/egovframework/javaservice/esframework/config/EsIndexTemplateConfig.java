/*
 * At startup, scans a configured package for classes marked with ElasticSearchTemplateConfig and,
 * for each one that also has a Document mapping, runs three steps in order: put an index template,
 * create the concrete index, then alias any matching indexes that lack an alias. A class with a
 * RollingIndexName method gets a "name-*" template pattern and an alias in the template, and its
 * concrete index name gets that method's return value as a suffix. Runtime failures inside each
 * step are logged and skipped so startup continues; other exceptions are wrapped and rethrown.
 */
package com.jaltanex.egovframework.javaservice.esframework.config;

import com.jaltanex.egovframework.javaservice.esframework.annotation.ElasticSearchTemplateConfig;
import com.jaltanex.egovframework.javaservice.esframework.annotation.RollingIndexName;
import com.jaltanex.egovframework.javaservice.esframework.util.ReflectionUtil;

import jakarta.annotation.PostConstruct;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.opensearch.client.RequestOptions;
import org.opensearch.client.RestHighLevelClient;
import org.opensearch.client.indices.CreateIndexRequest;
import org.opensearch.client.indices.GetIndexRequest;
import org.opensearch.client.indices.GetIndexResponse;
import org.opensearch.cluster.metadata.AliasMetadata;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.data.elasticsearch.core.ElasticsearchOperations;
import org.springframework.data.elasticsearch.core.IndexOperations;
import org.springframework.data.elasticsearch.core.index.AliasAction;
import org.springframework.data.elasticsearch.core.index.AliasActionParameters;
import org.springframework.data.elasticsearch.core.index.AliasActions;
import org.springframework.data.elasticsearch.core.index.PutTemplateRequest;
import org.springframework.data.elasticsearch.core.mapping.IndexCoordinates;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;

/**
 * 엘라스틱 서치 인덱스 템플릿 등록
 */
@Slf4j
@Component
public class EsIndexTemplateConfig  {
    private final ElasticsearchOperations operations;
    private final RestHighLevelClient restHighLevelClient;

    /**
     * Package scanned for annotated entity classes, from the spring.elasticsearch-repository.path
     * property.
     */
    public final String elasticsearchRepositoryPath;

    public EsIndexTemplateConfig(ElasticsearchOperations operations, RestHighLevelClient restHighLevelClient, @Value("${spring.elasticsearch-repository.path}") String elasticsearchRepositoryPath) {
        this.operations = operations;
        this.restHighLevelClient = restHighLevelClient;
        this.elasticsearchRepositoryPath = elasticsearchRepositoryPath;
    }


    /**
     * Runs once after injection; a scanned name that cannot be loaded throws
     * IllegalArgumentException out of here and is not caught.
     */
    @PostConstruct
    public void run() {
        Set<String> annotatedClasses = ReflectionUtil.findAnnotatedClasses(ElasticSearchTemplateConfig.class, elasticsearchRepositoryPath);

        annotatedClasses.stream()
            .map(clazz -> {
                try {
                    return Class.forName(clazz);
                } catch (ClassNotFoundException e) {
                    throw new IllegalArgumentException(e);
                }
            })
            .forEach(clazz -> {
                // Classes without a Document annotation are skipped silently, so the marker
                // annotation alone creates nothing.
                Document document = AnnotationUtils.findAnnotation(clazz, Document.class);

                if (document != null) {
                    IndexCoordinates indexCoordinatesFor = operations.getIndexCoordinatesFor(clazz);
                    String indexName = indexCoordinatesFor.getIndexName();
                    IndexOperations indexOperations = operations.indexOps(clazz);
                    // The template must exist before createIndex so the new index matches its
                    // pattern and picks up its mappings; aliasing runs last so it also covers the
                    // index just created.
                    createTemplate(indexName, indexOperations, clazz);
                    createIndex(indexName, clazz);
                    createAlias(indexName, indexOperations);
                }
            });
    }

    /**
     * Treats any exception from ReflectionUtil.methodInfo as "no RollingIndexName method", so
     * absence is detected by failure rather than by a boolean result.
     */
    private boolean isExistRollingIndexNameAnnotation(Class<?> clazz){
        try {
            ReflectionUtil.methodInfo(clazz,RollingIndexName.class);
            return true;
        } catch (RuntimeException e){
            log.info("RollingIndexName 어노테이션이 없음 : {}", e.getMessage());
            return false;
        } catch (Exception e){
            return false;
        }
    }

    private void createTemplate(String indexName, IndexOperations indexOperations, Class<?> clazz) {
        // For index "log": template "log-template" with pattern "log*", narrowed to "log-*" for
        // rolling classes so only dash-suffixed indexes match.
        String templateName   = indexName + "-template";
        String templatePattern = indexName + "*";

        if(isExistRollingIndexNameAnnotation(clazz)){
            templatePattern = indexName + "-*";
        }

        // An existing template with this name is left unchanged, even if the entity mapping has
        // changed since.
        if (!indexOperations.existsTemplate(templateName)) {
            log.info("template-{} 생성진행", templateName);

            org.springframework.data.elasticsearch.core.document.Document mapping = indexOperations.createMapping();
            PutTemplateRequest.TemplateRequestBuilder templateRequestBuilder = PutTemplateRequest.builder(templateName, templatePattern).withMappings(mapping);

            // For rolling indexes the template itself adds the entity's index name as an alias, so
            // each new "log-..." index is reachable under "log".
            if(isExistRollingIndexNameAnnotation(clazz)){
                templateRequestBuilder.withAliasActions(
                    new AliasActions()
                        .add(new AliasAction.Add(
                            AliasActionParameters
                                .builderForTemplate()
                                .withAliases(indexOperations.getIndexCoordinates().getIndexNames())
                                .build()
                        ))
                );
            }

            PutTemplateRequest request = templateRequestBuilder.build();

            try {
                indexOperations.putTemplate(request);
            } catch (RuntimeException e){
                log.info("템플레이트 생성 패스 : {}", e.getMessage());
            } catch (Exception e){
                throw new RuntimeException(e);
            }
        }
    }

    private void createIndex(String indexName, Class<?> clazz) {
        try {
            // Needs a public no-arg constructor; without one the checked NoSuchMethodException is
            // rethrown and startup fails.
            Constructor<?> constructor = clazz.getConstructor();
            Object o = constructor.newInstance();

            if(isExistRollingIndexNameAnnotation(clazz)){
                Method method = ReflectionUtil.methodInfo(clazz,RollingIndexName.class);
                // The method is invoked on a fresh instance, e.g. a return of "v2" turns "log"
                // into "log-v2", which matches the "log-*" template pattern.
                indexName = indexName + "-" + method.invoke(o);
            }

            GetIndexRequest getIndexRequest = new GetIndexRequest(indexName);
            // Checking first avoids a create call for an index that is already there.
            boolean exists = restHighLevelClient.indices().exists(getIndexRequest, RequestOptions.DEFAULT);
            if (!exists) {
                CreateIndexRequest createIndexRequest = new CreateIndexRequest(indexName);
                restHighLevelClient.indices().create(createIndexRequest, RequestOptions.DEFAULT);
            }
        } catch (RuntimeException e){
            log.info("인덱스 생성 패스 : {}", e.getMessage());
        } catch (Exception e){
            throw new RuntimeException(e);
        }
    }

    private void createAlias(String indexName, IndexOperations indexOperations) {
        try {
            // Fetches every index whose name starts with the entity index name, which includes
            // rolling indexes created earlier.
            GetIndexResponse getIndexResponse = restHighLevelClient.indices().get(
                new GetIndexRequest(indexName + "*"), RequestOptions.DEFAULT
            );

            Map<String, List<AliasMetadata>> aliasesMap = getIndexResponse.getAliases();

            // 알리아스가 없는 인덱스만 골라 알리아스를 붙인다
            String[] isEmptyAliasIndex = aliasesMap.entrySet()
                .stream()
                .filter(entry -> entry.getValue().isEmpty())
                .map(Map.Entry::getKey)
                .toArray(String[]::new);

            // With no unaliased indexes there is nothing to send.
            if(!ObjectUtils.isEmpty(isEmptyAliasIndex)){
                // One Add action attaches the entity's index names as aliases to all collected
                // indexes at once.
                AliasActions add = new AliasActions()
                    .add(new AliasAction.Add(
                        AliasActionParameters
                            .builderForTemplate()
                            .withAliases(indexOperations.getIndexCoordinates().getIndexNames())
                            .withIndices(isEmptyAliasIndex)
                            .build()
                    ));
                indexOperations.alias(add);
            }
        } catch (RuntimeException e) {
            log.info("알리아스 생성 패스 : {}", e.getMessage());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
