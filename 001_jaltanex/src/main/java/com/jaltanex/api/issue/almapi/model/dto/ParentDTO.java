/*
 * Id and key pair serialized with Jackson, which drops null fields, so a builder setting only key
 * emits just key.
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
public class ParentDTO {
	private String id;
	private String key;
}
