/*
 * Immutable builder-made record of one issue type and the list of statuses that belong to it.
 */
package com.jaltanex.api.issue.status.vo;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class CloudJiraByIssueTypeIssueStatusVO {
  private String self;
  private String id;
  private String name;
  private boolean subtask;
  private List<IssueStatusVO> statuses;
}
