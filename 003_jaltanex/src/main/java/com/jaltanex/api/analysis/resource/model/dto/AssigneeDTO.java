/*
 * Read-only assignee record: Lombok generates getters and a single constructor taking name,
 * serverId, accountId and emailAddress in that order.
 */
package com.jaltanex.api.analysis.resource.model.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class AssigneeDTO {

    private String name;
    private String serverId;
    private String accountId;
    private String emailAddress;

}
