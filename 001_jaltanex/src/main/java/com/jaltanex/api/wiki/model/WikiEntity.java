/*
 * Maps one wiki version to a document in the "wiki" Elasticsearch index, with each Java field
 * stored under a snake_case field name. wikiId, marked as the recent id, groups the documents of
 * one wiki, and the recent flag marks one of them. updateWikiEntity merges selected fields from
 * another entity in place, and generateIdWithVersion derives a composite key from the document id
 * and the version.
 */
package com.jaltanex.api.wiki.model;

import com.jaltanex.api.admin.indexdata.annotation.MonthBackup;
import com.jaltanex.egovframework.javaservice.esframework.annotation.ElasticSearchCreatedDate;
import com.jaltanex.egovframework.javaservice.esframework.annotation.ElasticSearchIndex;
import com.jaltanex.egovframework.javaservice.esframework.annotation.ElasticSearchTemplateConfig;
import com.jaltanex.egovframework.javaservice.esframework.annotation.ElasticSearchUpdateDate;
import com.jaltanex.egovframework.javaservice.esframework.annotation.Recent;
import com.jaltanex.egovframework.javaservice.esframework.annotation.RecentId;
import com.jaltanex.egovframework.javaservice.esframework.model.entity.BaseEntity;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.ReadOnlyProperty;
import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.data.elasticsearch.annotations.Field;
import org.springframework.data.elasticsearch.annotations.FieldType;

/**
 * 엘라스틱 서치 인덱스 정의 클래스 {@link ElasticSearchIndex}
 * wiki 인덱스명 wiki
 */
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Document(indexName = "wiki")
@Getter
@Setter
@ElasticSearchTemplateConfig
@ElasticSearchIndex
@MonthBackup
public class WikiEntity implements BaseEntity {
    /**
     * Read-only, so Spring Data does not write it into the document source; it carries the
     * document's own id.
     */
    @Id
    @ReadOnlyProperty
    private String id;

    @RecentId
    @Field(type = FieldType.Keyword, name = "wiki_id")
    private String wikiId;

    @Recent
    @Field(type = FieldType.Boolean, name = "recent")
    private boolean recent;

    @Field(type = FieldType.Text, name = "contents")
    private String contents;

    /**
     * Mapped as a keyword field even though the Java type is Long, so the index holds it as a
     * string value.
     */
    @Field(type = FieldType.Keyword, name = "version")
    private Long version;

    @Field(type = FieldType.Text, name = "diagram_xmls")
    private List<String> diagramXmls;

    @Field(type = FieldType.Keyword, name = "product_service_id")
    private String pdServiceId;

    @Field(type = FieldType.Keyword, name = "author")
    private String author;

    @ElasticSearchCreatedDate
    @Field(type = FieldType.Date, name="created_date")
    private Date createdDate;

    @ElasticSearchUpdateDate
    @Field(type = FieldType.Date, name = "updated_date")
    private Date updatedDate;

    /**
     * Only non-null values overwrite, so a field can never be cleared to null through this method;
     * wikiId, author, recent, id and both dates are never changed here.
     */
    public void updateWikiEntity(WikiEntity wikiEntity) {
        if (wikiEntity.contents != null)
            this.contents = wikiEntity.contents;
        if (wikiEntity.diagramXmls != null)
            this.diagramXmls = wikiEntity.diagramXmls;
        if (wikiEntity.version != null)
            this.version = wikiEntity.version;
        if (wikiEntity.pdServiceId != null)
            this.pdServiceId = wikiEntity.pdServiceId;
    }

    /**
     * With id "abc" and version 2 this returns "abc_2"; a null id or version is written out as the
     * text "null", for example "null_0".
     */
    public String generateIdWithVersion() {
        return this.id + "_" + this.version;
    }

}
