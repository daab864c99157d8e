/*
 * Abstract base for configuration subclasses that build a per-entity repository without declaring
 * a repository interface: a subclass calls repositoryOf with an entity class and gets a wrapper
 * around a hand-built EsCommonRepositoryImpl. The injected operations and converter are shared by
 * every repository it makes.
 */
package com.jaltanex.egovframework.javaservice.esframework.config;

import com.jaltanex.egovframework.javaservice.esframework.model.entity.BaseEntity;
import com.jaltanex.egovframework.javaservice.esframework.repository.common.EsCommonRepository;
import com.jaltanex.egovframework.javaservice.esframework.repository.common.EsCommonRepositoryImpl;
import com.jaltanex.egovframework.javaservice.esframework.repository.common.EsCommonRepositoryWrapper;

import org.opensearch.data.core.OpenSearchOperations;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.elasticsearch.core.ElasticsearchOperations;
import org.springframework.data.elasticsearch.core.convert.ElasticsearchConverter;
import org.springframework.data.elasticsearch.core.mapping.ElasticsearchPersistentEntity;
import org.springframework.data.elasticsearch.repository.support.ElasticsearchEntityInformation;
import org.springframework.data.elasticsearch.repository.support.MappingElasticsearchEntityInformation;

/**
 * Repository 및 RepositoryWrapper 를 간단하게 생성하기 위한 설정
 */
public abstract class EsRepositoryWrapperConfig {
    @Autowired
    private ElasticsearchOperations operations;
    @Autowired
    private ElasticsearchConverter converter;

    /**
     * Reads the entity's mapping metadata, which must be resolvable or getRequiredPersistentEntity
     * throws. The injected operations are cast to OpenSearchOperations, so a bean of another type
     * causes a ClassCastException here.
     */
    protected <T extends BaseEntity> EsCommonRepositoryWrapper<T> repositoryOf(Class<T> entityClass) {
        ElasticsearchPersistentEntity<T> pe =
            (ElasticsearchPersistentEntity<T>) converter.getMappingContext().getRequiredPersistentEntity(entityClass);
        EsCommonRepository<T, ?> repo = new EsCommonRepositoryImpl<>((ElasticsearchEntityInformation) new MappingElasticsearchEntityInformation<>(pe), (OpenSearchOperations) operations);
        return new EsCommonRepositoryWrapper<>(repo, entityClass);
    }
}
