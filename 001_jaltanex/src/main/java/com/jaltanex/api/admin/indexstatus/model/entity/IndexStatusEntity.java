/*
 * Elasticsearch document in the indexstatus index, holding one row per index per snapshot. Each
 * row is copied from a cat-index entry and then tagged by the aspect with the alias, job id and
 * BEFORE/AFTER status. Jackson writes the class name into a _class property and ignores unknown
 * fields when reading.
 */
package com.jaltanex.api.admin.indexstatus.model.entity;

import com.jaltanex.api.admin.indexdata.annotation.MonthBackup;
import com.jaltanex.api.admin.indexstatus.model.enums.JobStatus;
import com.jaltanex.egovframework.javaservice.esframework.annotation.ElasticSearchUpdateDate;
import com.jaltanex.egovframework.javaservice.esframework.model.entity.BaseEntity;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.CatIndexVO;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.Date;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.ReadOnlyProperty;
import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.data.elasticsearch.annotations.Field;
import org.springframework.data.elasticsearch.annotations.FieldType;

@Getter
@ToString
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode
@Document(indexName = "indexstatus")
@MonthBackup
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "_class")
@JsonTypeName("com.jaltanex.api.admin.indexstatus.model.entity.IndexStatusEntity")
@JsonIgnoreProperties(ignoreUnknown = true)
public class IndexStatusEntity implements BaseEntity {

  /**
   * ReadOnlyProperty keeps the id out of the written document source.
   */
  @Id
  @ReadOnlyProperty
  private String id;

  @Field(type = FieldType.Keyword, name = "index_alias")
  private String indexAlias;

  @Field(type = FieldType.Keyword)
  private String index;

  @Field(type = FieldType.Keyword, name = "job_id")
  private String jobId;

  @Field(type = FieldType.Date, name = "@timestamp")
  @JsonProperty(value = "@timestamp")
  @ElasticSearchUpdateDate
  private Date timestamp;

  @Field(type = FieldType.Text)
  private String health;

  @Field(type = FieldType.Text)
  private String status;

  @Field(type = FieldType.Long, name = "docs_count")
  private Long docsCount;

  @Field(type = FieldType.Keyword, name = "job_status")
  private JobStatus jobStatus;


  /**
   * Copies only index, health, status and docs count. Id, alias, job id, job status and timestamp
   * stay null until the caller sets them.
   */
  public static IndexStatusEntity from(CatIndexVO catIndexVO) {
    return IndexStatusEntity.builder()
        .index(catIndexVO.getIndex())
        .health(catIndexVO.getHealth())
        .status(catIndexVO.getStatus())
        .docsCount(catIndexVO.getDocsCount())
        .build();
  }
}
