/*
 * Maps a newsletter to the Elasticsearch index named newsletter, with the id stored as an exact
 * keyword and the contents as analysed text, and merges partial updates into a loaded document.
 */
package com.jaltanex.api.newsletter.model.entity;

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

@Document(indexName = "newsletter")
@Getter
@Setter
@AllArgsConstructor
@Builder
@NoArgsConstructor
@MonthBackup
public class NewsletterEntity implements BaseEntity {

    @Id
    @Field(type = FieldType.Keyword, name = "id")
    private String id;

    @Field(type = FieldType.Text, name = "contents")
    private String contents;

    /**
     * Overwrites contents only when the incoming value is non-null, so a null leaves the stored
     * text as it is, while an empty string still replaces it; the id is never changed here.
     */
    public void updateNewsletterEntity(NewsletterEntity newsletterEntity) {
        if (newsletterEntity.contents != null) {
            this.contents = newsletterEntity.contents;
        }
    }
}
