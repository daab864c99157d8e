/*
 * Holds an issue key and two related strings; equality and hashing compare key alone.
 */
package com.jaltanex.api.issue.almapi.model.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@Builder
@EqualsAndHashCode(of = { "key" })
@AllArgsConstructor
public class IssueDTO {
	String key;
	String apiReqType;
	String fromKey;
}
