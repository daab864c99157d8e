/*
 * Identifies a user by account id, email and display name; Jackson serialization omits null
 * fields, so unset ones are left out of the JSON.
 */
package com.jaltanex.api.issue.almapi.model.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserData {
	private String accountId;
	private String emailAddress;
	private String displayName;
}
