/*
 * Registers one repository wrapper bean per indexed entity type, each built by the inherited
 * repositoryOf from the entity's class. Services receive their wrapper by generic type, as
 * WikiServiceImpl does with its EsCommonRepositoryWrapper<WikiEntity> field, so each entity type
 * needs exactly one method here.
 */
package com.jaltanex.config;

import com.jaltanex.api.admin.indexstatus.model.entity.IndexStatusEntity;
import com.jaltanex.api.bbs.model.entity.BbsEntity;
import com.jaltanex.api.blog.model.entity.BlogEntity;
import com.jaltanex.api.clientcase.model.ClientCaseEntity;
import com.jaltanex.api.fluentd.model.entity.FluentdEntity;
import com.jaltanex.api.holidayadmin.model.entity.HolidayEntity;
import com.jaltanex.api.issue.almapi.model.entity.AlmIssueEntity;
import com.jaltanex.api.newsletter.model.entity.NewsletterEntity;
import com.jaltanex.api.poc.model.entity.PocEntity;
import com.jaltanex.api.util.communicate.external.response.jira.ServerInfoEntity;
import com.jaltanex.api.wiki.model.WikiEntity;
import com.jaltanex.egovframework.javaservice.esframework.config.EsRepositoryWrapperConfig;
import com.jaltanex.egovframework.javaservice.esframework.repository.common.EsCommonRepositoryWrapper;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * An entity type with no bean method here has no wrapper, and injecting one for it fails when the
 * context starts.
 */
@Configuration
public class EntityClassConfig extends EsRepositoryWrapperConfig {

    @Bean
    public EsCommonRepositoryWrapper<ServerInfoEntity> serverInfoEntityWrapper() {
        return repositoryOf(ServerInfoEntity.class);
    }

    @Bean
    public EsCommonRepositoryWrapper<AlmIssueEntity> almIssueEntityWrapper() {
        return repositoryOf(AlmIssueEntity.class);
    }

    @Bean
    public EsCommonRepositoryWrapper<FluentdEntity> fluentdEntityWrapper() {
        return repositoryOf(FluentdEntity.class);
    }

    @Bean
    public EsCommonRepositoryWrapper<BbsEntity> bbsEntityWrapper() {
        return repositoryOf(BbsEntity.class);
    }

    /**
     * This is the wrapper that WikiServiceImpl receives through its constructor.
     */
    @Bean
    public EsCommonRepositoryWrapper<WikiEntity> wikiEntityWrapper() {
        return repositoryOf(WikiEntity.class);
    }

    @Bean
    public EsCommonRepositoryWrapper<HolidayEntity> holidayEntityWrapper() {
        return repositoryOf(HolidayEntity.class);
    }

    @Bean
    public EsCommonRepositoryWrapper<IndexStatusEntity> indexStatusEntityWrapper() {
        return repositoryOf(IndexStatusEntity.class);
    }

    @Bean
    public EsCommonRepositoryWrapper<BlogEntity> blogEntityWrapper() {
        return repositoryOf(BlogEntity.class);
    }

    @Bean
    public EsCommonRepositoryWrapper<PocEntity> pocEntityWrapper() {
        return repositoryOf(PocEntity.class);
    }

    @Bean
    public EsCommonRepositoryWrapper<NewsletterEntity> newsletterEntityWrapper() {
        return repositoryOf(NewsletterEntity.class);
    }
    
    /**
     * Bean names come from method names, so this bean is named clientCaseWrapper, while the others
     * end in EntityWrapper.
     */
    @Bean
    public EsCommonRepositoryWrapper<ClientCaseEntity> clientCaseWrapper() {
        return repositoryOf(ClientCaseEntity.class);
    }

}
