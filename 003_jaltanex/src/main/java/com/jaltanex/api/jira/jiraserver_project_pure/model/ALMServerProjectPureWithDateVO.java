/*
 * Pairs a Jira Server project entity with its created and updated timestamps, read through Lombok
 * getters and built with Lombok's builder.
 */
package com.jaltanex.api.jira.jiraserver_project_pure.model;

import lombok.Builder;
import lombok.Getter;

import java.util.Date;

@Getter
@Builder
public class ALMServerProjectPureWithDateVO {
    JiraServerProjectPureEntity jiraServerProjectPureEntity;
    private Date createdDate;
    private Date updatedDate;
    /**
     * The builder hands all three fields to this constructor in declaration order, and the Date
     * references are stored as given.
     */
    public ALMServerProjectPureWithDateVO(
            final JiraServerProjectPureEntity jiraServerProjectPureEntity,
            final Date createdDate,
            final Date updatedDate) {
        this.jiraServerProjectPureEntity = jiraServerProjectPureEntity;
        this.createdDate = createdDate;
        this.updatedDate = updatedDate;
    }
}
