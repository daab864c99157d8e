/*
 * Read-only value, built through its builder, holding one assignee's name, account id, email
 * address and issue total.
 */
package com.jaltanex.api.analysis.resource.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class AssigneeIssueCountVO {
    private String name;
    private String accountId;
    private String emailAddress;
    private Long issueCount;
}
