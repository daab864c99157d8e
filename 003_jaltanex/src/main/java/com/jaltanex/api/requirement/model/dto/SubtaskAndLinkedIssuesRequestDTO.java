/*
 * Request body for the subtasks-and-linked-issues endpoint. The no-args constructor and setters
 * allow JSON binding, the builder offers fluent construction, and the counts are boxed so missing
 * values stay null.
 */
package com.jaltanex.api.requirement.model.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class SubtaskAndLinkedIssuesRequestDTO {
    Long pdServiceId;
    String key;
    String upperKey;
    String parentReqKey;
    Long subtaskCount;
    Long linkedIssueCount;
    List<String> linkedIssues;
}
