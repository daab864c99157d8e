/*
 * Library stand-in for the Jira REST Java client (not served by any public registry): a link from an issue to
 * another, with the one member the program calls.
 */
package com.atlassian.jira.rest.client.api.domain;

public class IssueLink {

    private final String targetIssueKey;

    public IssueLink(String targetIssueKey) {
        this.targetIssueKey = targetIssueKey;
    }

    public String getTargetIssueKey() {
        return targetIssueKey;
    }
}
