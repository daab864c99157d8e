package com.jaltanex.api.jira.jiraserver_project_pure.model;

/**
 * A project of an ALM server as the back end keeps it; ALMServerProjectPureWithDateVO carries it
 * with its dates and reads none of its fields.
 */
public class JiraServerProjectPureEntity {
}
