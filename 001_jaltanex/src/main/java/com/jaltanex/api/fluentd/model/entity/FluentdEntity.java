package com.jaltanex.api.fluentd.model.entity;

import com.jaltanex.egovframework.javaservice.esframework.model.entity.BaseEntity;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.springframework.data.annotation.Id;
import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.data.elasticsearch.annotations.Field;
import org.springframework.data.elasticsearch.annotations.FieldType;

/**
 * A log line Fluentd ships into the index named by arms-index-name.fluentd: when it was logged,
 * the log's name and the line itself. The engine only reads these documents.
 */
@Document(indexName = "#{@fluentd}")
@Getter
@Setter
@NoArgsConstructor
public class FluentdEntity implements BaseEntity {
    @Id
    private String id;

    @Field(type = FieldType.Date, name = "@timestamp")
    private Date timestamp;

    @Field(type = FieldType.Keyword, name = "@log_name")
    private String logName;

    @Field(type = FieldType.Text, name = "log")
    private String log;
}
