/*
 * Pairs a cReqLink with an assignee display name and that assignee's count, read through Lombok
 * getters.
 */
package com.jaltanex.api.analysis.scope.model.vo;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TreeBarIssueVO {
    /**
     * Jackson writes and reads this field under the name creqLink.
     */
    @JsonProperty("creqLink")
    private Long cReqLink;
    private String assigneeDisplayName;
    private Long assigneeCount;
}
