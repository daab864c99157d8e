/*
 * Holds an assignee's identifying fields, built through Lombok's builder or constructors.
 */
package com.jaltanex.api.analysis.resource.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Builder
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class UniqueAssigneeVO {
    private String uniqueId;
    private String name;
    private String serverId;
    private String accountId;
    private String emailAddress;

    /**
     * Only setter here, so email is the one field that can change after construction.
     */
    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }
}
