/*
 * Wraps an issue's field set in a single fields property for JSON; because of NON_NULL, Jackson
 * leaves fields out entirely while it is null.
 */
package com.jaltanex.api.issue.almapi.model.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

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
public class CloudJiraIssueCreationDTO {

	private CloudJiraIssueFieldDTO fields;

}
