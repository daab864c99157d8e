package com.jaltanex.api.issue.status.model.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * JIRA CLOUD에서 사용하는 상태 분류에 대한 정보
 *
 *     "statuses": [
 *         {
 *             "self": "https://api.atlassian.com/ex/jira/{cloudId}/rest/api/3/statuscategory/2",
 *             "id": 2,
 *             "key": "new",
 *             "colorName": "blue-gray",
 *             "name": "해야 할 일"
 *         },
 *         {
 *             "self": "https://api.atlassian.com/ex/jira/{cloudId}/rest/api/3/statuscategory/4",
 *             "id": 4,
 *             "key": "indeterminate",
 *             "colorName": "yellow",
 *             "name": "진행 중"
 *         },
 *         {
 *             "self": "https://api.atlassian.com/ex/jira/{cloudId}/rest/api/3/statuscategory/3",
 *             "id": 3,
 *             "key": "done",
 *             "colorName": "green",
 *             "name": "완료됨"
 *         }
 *     ]
 */
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
public class IssueStatusCategoryDTO {
	private String self;
	/**
	 * The sample JSON gives id as a number such as 2. It is held as a string, which Jackson's
	 * default scalar coercion accepts.
	 */
	private String id;
	private String name;
	/**
	 * key holds a category code such as new, indeterminate or done. name holds the localized
	 * label.
	 */
	private String key;
	private String colorName;
}
