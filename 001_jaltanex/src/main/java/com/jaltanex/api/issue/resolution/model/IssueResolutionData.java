/*
 * Jackson leaves null fields out when writing; the primitive isDefault can never be null, so it is
 * always written.
 */
package com.jaltanex.api.issue.resolution.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Jira 이슈 데이터 중 resolution 데이터에 대한 DTO
 */
@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class IssueResolutionData {
	private String self;
	private String id;
	private String name;
	private String description;
	/**
	 * Lombok names the accessors isDefault() and setDefault(boolean).
	 */
	private boolean isDefault;
}
