/*
 * Library stand-in: the Jira REST Java client (com.atlassian.jira:jira-rest-java-client-api) is served by no
 * public registry. This holds only the members the program calls on an issue read from Jira.
 */
package com.atlassian.jira.rest.client.api.domain;

public class Issue {

    private final String key;
    private final BasicProject project;
    private final Iterable<IssueLink> issueLinks;

    public Issue(String key, BasicProject project, Iterable<IssueLink> issueLinks) {
        this.key = key;
        this.project = project;
        this.issueLinks = issueLinks;
    }

    public String getKey() {
        return key;
    }

    public BasicProject getProject() {
        return project;
    }

    public Iterable<IssueLink> getIssueLinks() {
        return issueLinks;
    }
}
