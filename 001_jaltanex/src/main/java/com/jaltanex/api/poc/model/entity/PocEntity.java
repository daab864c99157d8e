/*
 * Stores a POC inquiry as one document in the poc index. updatePocEntity merges a partial change
 * into a loaded entity, so only the fields that were given are overwritten.
 */
package com.jaltanex.api.poc.model.entity;

import com.jaltanex.egovframework.javaservice.esframework.model.entity.BaseEntity;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.springframework.data.annotation.Id;
import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.data.elasticsearch.annotations.Field;
import org.springframework.data.elasticsearch.annotations.FieldType;

/**
 * A POC inquiry: who asked (first, last and full name, country) and when.
 */
@Document(indexName = "poc")
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
public class PocEntity implements BaseEntity {
    /**
     * Left null on a new inquiry so the index assigns one when the document is saved;
     * updatePocEntity never copies it.
     */
    @Id
    private String id;

    /**
     * Keyword fields are indexed whole, so a search on them matches the exact stored value and not
     * the analysed words.
     */
    @Field(type = FieldType.Keyword)
    private String c_poc_first_name;

    @Field(type = FieldType.Keyword)
    private String c_poc_last_name;

    @Field(type = FieldType.Keyword)
    private String c_poc_full_name;

    @Field(type = FieldType.Keyword)
    private String c_poc_country;

    /**
     * Mapped as a date, so range filters can compare inquiry dates.
     */
    @Field(type = FieldType.Date)
    private Date c_poc_inquiry_date;

    /**
     * Copies only the non-null fields of the argument; the id is never changed.
     */
    public void updatePocEntity(PocEntity pocEntity) {
        // Null means unchanged here, so this merge cannot clear a stored field back to null.
        if (pocEntity.c_poc_first_name != null)
            this.c_poc_first_name = pocEntity.c_poc_first_name;
        if (pocEntity.c_poc_last_name != null)
            this.c_poc_last_name = pocEntity.c_poc_last_name;
        if (pocEntity.c_poc_full_name != null)
            this.c_poc_full_name = pocEntity.c_poc_full_name;
        if (pocEntity.c_poc_country != null)
            this.c_poc_country = pocEntity.c_poc_country;
        if (pocEntity.c_poc_inquiry_date != null)
            this.c_poc_inquiry_date = pocEntity.c_poc_inquiry_date;
    }
}
