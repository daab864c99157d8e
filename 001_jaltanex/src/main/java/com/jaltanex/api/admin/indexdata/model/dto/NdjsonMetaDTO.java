/*
 * Jackson binding for an NDJSON action line such as {"index":{"_index":...,"_id":...}}, exposing
 * the nested index name and id.
 */
package com.jaltanex.api.admin.indexdata.model.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class NdjsonMetaDTO {

  @JsonProperty("index")
  private IndexMeta indexMeta;

  @Setter
  @Getter
  public static class IndexMeta {

    @JsonProperty("_index")
    private String indexName;

    @JsonProperty("_id")
    private String id;
  }
}
