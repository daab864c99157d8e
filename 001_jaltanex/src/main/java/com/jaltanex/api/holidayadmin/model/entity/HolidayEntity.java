/*
 * Elasticsearch document for the "holiday" index, also marked with MonthBackup. It holds an id, a
 * name, a holiday string and created and updated dates. HolidayDTO builds new instances through
 * the Lombok builder. updateHolidayEntity then merges changed values into an existing instance.
 * The two dates are marked with the framework's created and update date annotations and are the
 * only fields with setters, so they can be filled in after the entity is built.
 */
package com.jaltanex.api.holidayadmin.model.entity;

import com.jaltanex.api.admin.indexdata.annotation.MonthBackup;
import com.jaltanex.egovframework.javaservice.esframework.annotation.ElasticSearchCreatedDate;
import com.jaltanex.egovframework.javaservice.esframework.annotation.ElasticSearchUpdateDate;
import com.jaltanex.egovframework.javaservice.esframework.model.entity.BaseEntity;

import java.util.Date;

import lombok.Builder;

import org.springframework.data.annotation.Id;
import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.data.elasticsearch.annotations.Field;
import org.springframework.data.elasticsearch.annotations.FieldType;

@Document(indexName = "holiday")
@MonthBackup
public class HolidayEntity implements BaseEntity {
    @Id
    private String id;

    /**
     * Mapped as analyzed Text, so searches on name match individual words, not the whole value.
     */
    @Field(type = FieldType.Text, name = "name")
    private String name;

    /**
     * Mapped as Keyword, so holiday values are matched and sorted only as exact, whole strings.
     */
    @Field(type = FieldType.Keyword, name = "holiday")
    private String holiday;

    @Field(type = FieldType.Date, name = "created_date")
    @ElasticSearchCreatedDate
    private Date createdDate;

    @Field(type = FieldType.Date, name = "updated_date")
    @ElasticSearchUpdateDate
    private Date updatedDate;

    /**
     * Copies only the non-null name and holiday from the argument, and leaves id and dates as they
     * are. For example, an argument with a null name and holiday "2024-01-01" changes only
     * holiday. A null argument throws NullPointerException.
     */
    public void updateHolidayEntity(HolidayEntity holidayEntity) {
        if (holidayEntity.name != null) {
            this.name = holidayEntity.name;
        }
        if (holidayEntity.holiday != null) {
            this.holiday = holidayEntity.holiday;
        }
    }

    private HolidayEntity() {

    }

    /**
     * Lombok generates the builder from this constructor, and any field not given to the builder
     * is null.
     */
    @Builder
    public HolidayEntity(final String id,
                         final String name,
                         final String holiday,
                         final Date createdDate,
                         final Date updatedDate) {
        this.id = id;
        this.name = name;
        this.holiday = holiday;
        this.createdDate = createdDate;
        this.updatedDate = updatedDate;
    }

    public String getId() {
        return id;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public String getName() {
        return name;
    }

    public String getHoliday() {
        return holiday;
    }

    public void setCreatedDate(final Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setUpdatedDate(final Date updatedDate) {
        this.updatedDate = updatedDate;
    }
}
