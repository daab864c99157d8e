/*
 * Carries issue creation fields together with a server id, an issue key or id, and a status id.
 * With JsonInclude NON_NULL, Jackson leaves out every null field when it serializes this DTO.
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
@AllArgsConstructor
@NoArgsConstructor
@ToString
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AlmIssueDTO {
    private IssueCreationFieldsDTO fields;
    private String serverId;
    private String issueKeyOrId;
    private String statusId;
}
