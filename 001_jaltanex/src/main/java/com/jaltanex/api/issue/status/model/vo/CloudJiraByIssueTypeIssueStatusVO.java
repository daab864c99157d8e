/*
 * Read-only counterpart of the issue-type status DTO, filled through its builder and read through
 * getters, with each status held as an IssueStatusVO.
 */
package com.jaltanex.api.issue.status.model.vo;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

/**
 * 지정한 이슈 타입에 대한 상태 목록 조회 응답
 * {"self":"https://api.atlassian.com/ex/jira/{cloudId}/rest/api/3/issuetype/10001","id":"10001","description":"테스트 작업이against입니다.","iconUrl":"https://api.atlassian.com/ex/jira/{cloudId}/rest/api/3/universal_avatar/view/type/issuetype/avatar/10300?size=medium","name":"작업","untranslatedName":"Task","subtask":false,"avatarId":10318,"hierarchyLevel":0,"statuses":[]}
 */
@Getter
@Builder
public class CloudJiraByIssueTypeIssueStatusVO {
	private String self;
	private String id;
	private String name;
	/**
	 * Primitive, so a builder that never sets it yields false.
	 */
	private boolean subtask;
	private List<IssueStatusVO> statuses;
}
