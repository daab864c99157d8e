/*
 * Read-only value built by builder or constructors, pairing an index name with index, document and
 * deleted-document counts.
 */
package com.jaltanex.api.admin.indexadmin.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
public class IndexStatusSumVO {

  private String indexName;
  private Long indexCount;
  private Long docsCount;
  private Long docDeleted;

}
