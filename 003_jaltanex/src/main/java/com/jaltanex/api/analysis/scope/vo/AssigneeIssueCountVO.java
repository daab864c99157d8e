/*
 * Keeps a per-assignee issue tally in which each add method raises one category counter and the
 * overall total by the same amount, so totalCount stays the sum of the three categories when
 * counting starts from zero.
 */
package com.jaltanex.api.analysis.scope.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@Getter
public class AssigneeIssueCountVO {
  private String name;
  private String accountId;
  private String emailAddress;
  private long totalCount = 0;
  private long reqIssueCount = 0;
  private long subTaskCount = 0;
  private long linkedIssueCount = 0;

  /**
   * Example: addReqIssueCount(3) then addSubTaskCount(2) leaves reqIssueCount at 3, subTaskCount
   * at 2 and totalCount at 5.
   */
  public void addReqIssueCount(long count) {
    this.totalCount += count;
    this.reqIssueCount += count;
  }

  public void addSubTaskCount(long count) {
    this.totalCount += count;
    this.subTaskCount += count;
  }

  public void addLinkedIssueCount(long count) {
    this.totalCount += count;
    this.linkedIssueCount += count;
  }
}
