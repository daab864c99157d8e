package com.jaltanex.api.issue.almapi.model.vo;

import com.jaltanex.api.issue.almapi.model.vo.cloudjiraspec.InwardIssue;
import com.jaltanex.api.issue.almapi.model.vo.cloudjiraspec.OutwardIssue;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 이슈 링크 정보를 저장하는 data model
 */
@NoArgsConstructor
@Getter
@Setter
public class IssueLink {

  /* field list */
  /* 들어오는 링크의 연결 이슈 */
  InwardIssue inwardIssue;
  /* 나가는 링크의 연결 이슈 */
  OutwardIssue outwardIssue;

}
