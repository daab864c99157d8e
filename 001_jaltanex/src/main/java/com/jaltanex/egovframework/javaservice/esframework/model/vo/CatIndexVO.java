/*
 * Binds one row of the OpenSearch _cat/indices JSON output. Keys that contain dots are mapped
 * through @JsonProperty, because they cannot be Java field names.
 */
package com.jaltanex.egovframework.javaservice.esframework.model.vo;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@Getter
@Setter
public class CatIndexVO {
    private String health;
    private String status;
    private String index;
    private String uuid;
    private Integer pri;
    private Integer rep;
    @JsonProperty("docs.count")
    private Long docsCount;
    @JsonProperty("docs.deleted")
    private Long docDeleted;
    /**
     * Sizes are kept as the text received, not parsed into numbers.
     */
    @JsonProperty("store.size")
    private String storeSize;
    @JsonProperty("pri.store.size")
    private String priStoreSize;
}
