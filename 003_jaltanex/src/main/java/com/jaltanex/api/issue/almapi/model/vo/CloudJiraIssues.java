package com.jaltanex.api.issue.almapi.model.vo;

import com.jaltanex.api.issue.almapi.model.vo.cloudjiraspec.CloudJiraIssueRawDataVO;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Jira Cloud API에서 받은 issues 응답 data model
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class CloudJiraIssues {
  /* field list */
  private List<CloudJiraIssueRawDataVO> issues; /* issue 목록 */
  private String nextPageToken; /* 다음 쿼리를 위한 페이지네이션 토큰 */
  private boolean isLast; /* 마지막 페이지 여부 */

  /**
   * Lombok names a boolean field isLast's accessors isLast()/setLast(), so Jackson would bind
   * "last"; these explicit methods also bind the "isLast" JSON property.
   */
  public boolean getIsLast() {
    return this.isLast;
  }
  public void setIsLast(boolean isLast) {
    this.isLast = isLast;
  }
}
