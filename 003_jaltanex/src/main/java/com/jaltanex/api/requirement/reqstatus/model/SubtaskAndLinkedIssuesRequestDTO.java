/*
 * Mutable request holding an issue's service id, its own, upper and parent requirement keys,
 * subtask and linked-issue counts, and linked issue strings.
 */
package com.jaltanex.api.requirement.reqstatus.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;

@Builder
@Getter
@Setter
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
