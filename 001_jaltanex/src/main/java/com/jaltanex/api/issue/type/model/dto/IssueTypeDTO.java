/*
 * Holds the issuetype part of a Jira issue as Jackson reads and writes it, and leaves null fields
 * out of the output.
 */
package com.jaltanex.api.issue.type.model.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Jira 이슈 데이터 중 issuetype 데이터에 대한 DTO
 */
@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class IssueTypeDTO {
	private String self;
	private String id;
	private String description;
	private String name;
	/**
	 * Boxed, so a missing flag stays null and is left out of the output instead of being written
	 * as false.
	 */
	private Boolean subtask;
	private String untranslatedName;
	private Integer hierarchyLevel;
}
