/*
 * Models the field set sent to create an issue, with description built as a nested tree: 내용 holds
 * a list of 콘텐츠 blocks, each block holds 콘텐츠_아이템 entries, and each entry may carry 마크 whose 마크_속성
 * holds an href. Every class here uses NON_NULL, so Jackson drops any property left unset by a
 * builder from the JSON instead of writing null.
 */
package com.jaltanex.api.issue.almapi.model.dto;

import com.jaltanex.api.almproject.model.dto.ProjectDTO;
import com.jaltanex.api.issue.priority.model.IssuePriorityDTO;
import com.jaltanex.api.issue.type.model.dto.IssueTypeDTO;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

@NoArgsConstructor
@AllArgsConstructor
@Builder
@Getter
@Setter
@ToString
@JsonInclude(NON_NULL)
public class CloudJiraIssueFieldDTO {

	private ProjectDTO project;
	private IssueTypeDTO issuetype;
	private String summary;
	/**
	 * Unlike summary, this is a structured tree rather than plain text, so it must be assembled
	 * from 내용 downward.
	 */
	private 내용 description;
	private UserData reporter;
	private UserData assignee;
	private List<String> labels;
	private IssuePriorityDTO priority;
	/**
	 * Kept as a String, so nothing here formats or checks the date; it is written exactly as
	 * given.
	 */
	private String duedate;

	@NoArgsConstructor
	@AllArgsConstructor
	@Builder
	@Getter
	@Setter
	@ToString
	@JsonInclude(NON_NULL)
	public static class 내용{
		private List<콘텐츠> content;
		private String type;
		private Integer version;
	}

	@NoArgsConstructor
	@AllArgsConstructor
	@Builder
	@Getter
	@Setter
	@ToString
	@JsonInclude(NON_NULL)
	public static class 콘텐츠{
		private List<콘텐츠_아이템> content;
		private String type;
	}

	@NoArgsConstructor
	@AllArgsConstructor
	@Builder
	@Getter
	@Setter
	@ToString
	@JsonInclude(NON_NULL)
	public static class 콘텐츠_아이템{
		private String text;
		private String type;
		private List<마크> marks;
	}

	@NoArgsConstructor
	@AllArgsConstructor
	@Builder
	@Getter
	@Setter
	@ToString
	@JsonInclude(NON_NULL)
	public static class 마크{
		private String type;
		private 마크_속성 attrs;
	}

	@NoArgsConstructor
	@AllArgsConstructor
	@Builder
	@Getter
	@Setter
	@ToString
	@JsonInclude(NON_NULL)
	public static class 마크_속성{
		private String href;
	}
}
