/*
 * Jackson-mapped status of an issue, with a nested status category. In hash-based collections,
 * identity rests only on the self field, so two objects with equal self values count as one status
 * even if their id or name differ.
 */
package com.jaltanex.api.issue.status.model.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Jira 내부 이슈 데이터 중 status 데이터에 대한 VO
 */
@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class IssueStatusDTO {

	///////////////////////////////////
	// 기본 필드
	///////////////////////////////////
	private String self;
	private String id;
	private String name;
	private String description;
	private String issueTypeId;
	private IssueStatusCategoryDTO statusCategory;

	/**
	 * Sets only self, id and name; description, issueTypeId and statusCategory stay null and are
	 * dropped by NON_NULL when serialized.
	 */
	public IssueStatusDTO(String self, String id, String name) {
		this.self = self;
		this.id = id;
		this.name = name;
	}

	@Override
	public int hashCode() {
        // Hashes on self, the same field equals compares.
        return self == null ? 0 : self.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		IssueStatusDTO that = (IssueStatusDTO)o;
		return self.equals(that.self);
	}
}
