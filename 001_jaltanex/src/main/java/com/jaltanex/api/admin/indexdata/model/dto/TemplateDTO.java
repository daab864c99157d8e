package com.jaltanex.api.admin.indexdata.model.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * Unset parts (e.g. a template without version) are left out of the written JSON: OpenSearch refuses
 * a template whose version is null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Setter
@Getter
public class TemplateDTO {

  /**
   * The JSON key is snake case; every other field binds under its own name.
   */
  @JsonProperty("index_patterns")
  private List<String> indexPatterns;

  private Map<String, Object> aliases;

  private Map<String, Object> mappings;

  private Map<String, Object> settings;

  private Integer order;

  private Integer version;
}
