/*
 * Jackson-mapped holder for one issue type and its list of statuses, with Lombok builder and
 * accessors; null fields are left out when it is serialized.
 */
package com.jaltanex.api.issue.status.model.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 지정한 이슈 타입에 대한 상태 목록 조회 응답
 * {"self":"https://api.atlassian.com/ex/jira/{cloudId}/rest/api/3/issuetype/10001","id":"10001","description":"테스트 작업이against입니다.","iconUrl":"https://api.atlassian.com/ex/jira/{cloudId}/rest/api/3/universal_avatar/view/type/issuetype/avatar/10300?size=medium","name":"작업","untranslatedName":"Task","subtask":false,"avatarId":10318,"hierarchyLevel":0,"statuses":[]}
 */
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CloudJiraByIssueTypeIssueStatusDTO {
	private String self;
	private String id;
	private String name;
	/**
	 * Primitive, so it defaults to false when the JSON omits it, and it is always written out
	 * because NON_NULL never drops a primitive.
	 */
	private boolean subtask;

	private List<IssueStatusDTO> statuses;

}
