package com.jaltanex.api.issue.almapi.model.vo;

import com.jaltanex.api.issue.almapi.model.dto.UserData;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 이슈의 작업 로그 정보를 저장하는 data model
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class IssueWorkLogData {

  private String self; /* 작업 로그 self link */
  private UserData author; /* 작성자 정보 */
  private UserData updateAuthor; /* 업무로그 최신 수정자 정보 */
  private String created; /* 작업 로그 생성 날짜 */
  private String updated; /* 작업 로그 수정 날짜 */
  private String started; /* 작업 로그 작업 시작 날짜 */
  private String timeSpent; /* 작업 로그 작업 시간 */
  /**
   * Integer rather than int, so an absent value stays null and NON_NULL leaves it out instead of
   * writing 0.
   */
  private Integer timeSpentSeconds; /* 작업 로그 작업 시간 (초 단위) */
  private String id; /* 작업 로그 고유 식별자 */
  private String issueId; /* 작업 로그 이슈의 고유 식별자 */

}
