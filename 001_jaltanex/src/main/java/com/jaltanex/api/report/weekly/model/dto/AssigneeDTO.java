/*
 * Holds a report assignee's identity: server id, account id, display name and email, built through
 * the builder or the full constructor.
 */
package com.jaltanex.api.report.weekly.model.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Builder
@AllArgsConstructor
public class AssigneeDTO {
    private String serverId;
    private String accountId;
    private String name;
    private String emailAddress;
}
