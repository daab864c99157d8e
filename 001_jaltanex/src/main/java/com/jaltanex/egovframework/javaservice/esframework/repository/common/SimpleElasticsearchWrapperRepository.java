/*
 * Abstract base repository that inherits Spring Data's Elasticsearch CRUD behaviour and also takes
 * on the EsCommonRepository type, so concrete repositories get both.
 */
package com.jaltanex.egovframework.javaservice.esframework.repository.common;

import java.io.Serializable;

import lombok.extern.slf4j.Slf4j;

import org.springframework.data.elasticsearch.core.ElasticsearchOperations;
import org.springframework.data.elasticsearch.repository.support.ElasticsearchEntityInformation;
import org.springframework.data.elasticsearch.repository.support.SimpleElasticsearchRepository;

@Slf4j
public abstract class SimpleElasticsearchWrapperRepository<T, U extends Serializable> extends SimpleElasticsearchRepository<T, U> implements EsCommonRepository<T, U>{


    /**
     * Protected, so only subclasses pass the entity metadata and Elasticsearch operations up to
     * the Spring Data base.
     */
    protected SimpleElasticsearchWrapperRepository(ElasticsearchEntityInformation<T, U> metadata, ElasticsearchOperations operations) {
        super(metadata, operations);
    }
}
