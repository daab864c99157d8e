/*
 * An immutable snapshot of one index's document count and the time it was recorded, built through
 * the Lombok builder or constructors.
 */
package com.jaltanex.api.admin.indexstatus.model.vo;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@Builder(builderClassName = "IndexStatusVOBuilder")
@NoArgsConstructor
@AllArgsConstructor
public class IndexStatusVO {
    private String indexName;
    private Long docsCount;
    private Date timestamp;
}
