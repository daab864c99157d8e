/*
 * Library stand-in for the Jira REST Java client (not served by any public registry): the project an issue
 * belongs to, with the one member the program calls.
 */
package com.atlassian.jira.rest.client.api.domain;

public class BasicProject {

    private final String key;

    public BasicProject(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
