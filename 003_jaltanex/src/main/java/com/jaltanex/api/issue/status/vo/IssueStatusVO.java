/*
 * Immutable builder-made record of one issue status, with its issue type id and nested category.
 */
package com.jaltanex.api.issue.status.vo;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class IssueStatusVO {
  private String self;
  private String id;
  private String name;
  private String description;
  private String issueTypeId;
  private IssueStatusCategoryVO statusCategory;
}
