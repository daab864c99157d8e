/*
 * Maps a client case to the Elasticsearch index named clientcase. The id is stored as a keyword
 * and the contents and thumbnail as analyzed text. Objects are made through the builder or the
 * constructors.
 */
package com.jaltanex.api.clientcase.model;

import com.jaltanex.api.admin.indexdata.annotation.MonthBackup;
import com.jaltanex.egovframework.javaservice.esframework.model.entity.BaseEntity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.springframework.data.annotation.Id;
import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.data.elasticsearch.annotations.Field;
import org.springframework.data.elasticsearch.annotations.FieldType;

@Document(indexName = "clientcase")
@MonthBackup
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
public class ClientCaseEntity implements BaseEntity {
    /**
     * The keyword type keeps the id unanalyzed for exact matching, and having no setter means it
     * stays fixed once built, unlike the two text fields.
     */
    @Id
    @Field(type = FieldType.Keyword)
    private String c_id;

    @Setter
    @Field(type = FieldType.Text)
    private String c_clientcase_contents;

    @Setter
    @Field(type = FieldType.Text)
    private String c_clientcase_thumbnail_image;

}
