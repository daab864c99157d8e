/*
 * Finds entity classes under com.jaltanex.api that are marked with MonthBackup or MonthMerge and
 * exposes their index names as two List<String> beans. Each scan keeps only the classes that also
 * carry @Document, and it asks ElasticsearchOperations for the index name instead of reading the
 * annotation itself, so the name matches the one the operations layer uses.
 */
package com.jaltanex.config;

import com.jaltanex.api.admin.indexdata.annotation.MonthBackup;
import com.jaltanex.api.admin.indexdata.annotation.MonthMerge;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.data.elasticsearch.core.ElasticsearchOperations;
import org.springframework.data.elasticsearch.core.mapping.IndexCoordinates;

@RequiredArgsConstructor
@Configuration
@Slf4j
public class IndexBackupConfig {

    private static final String BASE_PACKAGE = "com.jaltanex.api";

    private final ElasticsearchOperations operations;

    /**
     * Both index lists are built once, when the context starts, from classes under com.jaltanex.api.
     */
    @Bean
    public List<String> monthBackupIndices() {
        List<String> indices = scanIndicesWithAnnotation(MonthBackup.class);
        log.info("[인덱스 스캔 완료] MonthBackup: {}", indices);
        return indices;
    }

    @Bean
    public List<String> monthMergeIndices() {
        List<String> indices = scanIndicesWithAnnotation(MonthMerge.class);
        log.info("[인덱스 스캔 완료] MonthMerge: {}", indices);
        return indices;
    }

    private List<String> scanIndicesWithAnnotation(Class<? extends Annotation> annotationClass) {
        List<String> indices = new ArrayList<>();

        ClassPathScanningCandidateComponentProvider scanner =
                new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AnnotationTypeFilter((Class<? extends Annotation>) annotationClass));

        for (BeanDefinition bd : scanner.findCandidateComponents(BASE_PACKAGE)) {
            try {
                Class<?> clazz = Class.forName(bd.getBeanClassName());

                Document document = AnnotationUtils.findAnnotation(clazz, Document.class);
                // An annotated class that lacks @Document is skipped without a log entry.
                if (document != null) {
                    IndexCoordinates indexCoordinates =
                            operations.getIndexCoordinatesFor(clazz);
                    String indexName = indexCoordinates.getIndexName();
                    indices.add(indexName);
                }
            } catch (ClassNotFoundException e) {
                // A class that cannot be loaded is logged and skipped, and the list is still built
                // from the rest.
                log.warn("클래스를 찾을 수 없습니다: {}", bd.getBeanClassName());
            }
        }
        return indices;
    }
}
