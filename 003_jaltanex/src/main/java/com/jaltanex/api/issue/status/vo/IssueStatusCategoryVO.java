/*
 * Immutable builder-made record of a status category, including its colour name.
 */
package com.jaltanex.api.issue.status.vo;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class IssueStatusCategoryVO {
  private String self;
  private String id;
  private String name;
  private String key;
  private String colorName;
}
