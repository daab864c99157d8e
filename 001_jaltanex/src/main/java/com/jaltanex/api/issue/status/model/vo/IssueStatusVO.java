package com.jaltanex.api.issue.status.model.vo;

import lombok.Builder;
import lombok.Getter;

/**
 * Jira 내부 이슈 데이터 중 status 데이터에 대한 VO
 */
@Getter
@Builder
public class IssueStatusVO {
	/**
	 * Has no equals or hashCode of its own, so instances compare by identity, unlike
	 * IssueStatusDTO.
	 */
	private String self;
	private String id;
	private String name;
	private String description;
	private String issueTypeId;
	private IssueStatusCategoryVO statusCategory;
}
