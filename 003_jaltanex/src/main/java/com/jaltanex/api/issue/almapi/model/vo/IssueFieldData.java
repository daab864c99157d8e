package com.jaltanex.api.issue.almapi.model.vo;

import com.jaltanex.api.issue.almapi.model.dto.ParentDTO;
import com.jaltanex.api.issue.almapi.model.dto.UserData;
import com.jaltanex.api.issue.almapi.model.vo.cloudjiraspec.SubTask;
import com.jaltanex.api.issue.priority.model.IssuePriorityDTO;
import com.jaltanex.api.issue.resolution.model.IssueResolutionData;
import com.jaltanex.api.issue.status.dto.IssueStatusDTO;
import com.jaltanex.api.issue.type.dto.IssueTypeDTO;
import com.jaltanex.api.project.dto.ProjectDTO;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

/**
 * Jira Cloud 이슈 필드 정보를 저장하는 data model class
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@NoArgsConstructor
@Getter
@Setter
@ToString
@AllArgsConstructor
@Builder
@Slf4j
public class IssueFieldData {

  private ProjectDTO project; /* 이슈의 Project 메타데이터 */
  private IssueTypeDTO issuetype; /* 이슈 타입 */
  private ParentDTO parent; /* 상위(부모) 이슈 */
  private UserData creator; /* 이슈 생성자 */
  private UserData reporter; /* 이슈 보고자 */
  private UserData assignee; /* 이슈 담당자 */
  private List<String> labels; /* 이슈의 라벨 목록 */
  private IssuePriorityDTO priority; /* 이슈 우선순위 */
  private IssueStatusDTO status; /* 이슈 상태 */
  private IssueResolutionData resolution; /* 이슈 처리 결과 */
  private String resolutiondate; /* 이슈 처리 날짜 */
  private String created; /* 이슈 생성 날짜 */
  private String updated; /* 이슈 최종 업데이트 날짜 */
  private List<IssueWorkLogData> worklogs; /* 이슈의 작업내역 목록 */
  private Integer timespent; /* 이슈의 작업시간 */
  private String summary; /* 이슈의 요약정보 */
  private List<IssueLink> issuelinks; /* 이슈 연결 정보 */
  private List<SubTask> subtasks; /* 이슈의 하위 이슈 정보 */

  /*****************************************************************
   * 하위 필드 오브젝트의 id 값을 일괄 처리를 위해 가져오는 별도 메소드
   ****************************************************************/

  /**
   * 프로젝트 정보에서 key 값을 가져오기
   *
   * @return 프로젝트 key, 없으면 null
   */
  public String getAlmProjectKey() {
    // Jackson treats these public getAlm* methods as properties (almProjectKey etc.) when
    // serializing, so each serialization runs this and may log the warning; null results are
    // omitted under NON_NULL.
    String projectKey = project != null ? project.getKey() : null;
    // A missing project and a project without a key both return null with a warning, never an
    // exception; callers must check for null.
    if (projectKey == null) {
      log.warn(" [ getAlmProjectKey ] :: 유효한 값이 없습니다 :: projectKey={}", projectKey);
      return null;
    }
    return projectKey;
  }

  /**
   * 이슈 유형 정보에서 id 값을 가져오기
   *
   * @return 이슈 유형 id, 없으면 null
   */
  public String getAlmIssueTypeId() {
    // Same rule as getAlmProjectKey: no issue type or no id gives null plus a warning.
    String issueTypeId = issuetype != null ? issuetype.getId() : null;
    if (issueTypeId == null) {
      log.warn(" [ getAlmIssueTypeId ] :: 유효한 값이 없습니다 :: issueTypeId={}", issueTypeId);
      return null;
    }
    return issueTypeId;
  }

  /**
   * 이슈 상태 정보에서 id 값을 가져오기
   *
   * @return 이슈 상태 id, 없으면 null
   */
  public String getAlmStatusId() {
    // Same rule: a missing status or status id yields null and a logged warning.
    String statusId = status != null ? status.getId() : null;
    if (statusId == null) {
      log.warn(" [ getAlmStatusId ] :: 유효한 값이 없습니다 :: statusId={}", statusId);
      return null;
    }
    return statusId;
  }



}
