package com.jaltanex.api.util.alm;

import lombok.Getter;

import org.springframework.stereotype.Component;

/**
 * Paths of the Jira REST API (version 2, served by Jira Cloud and by Jira Server/Data Center alike),
 * relative to the server's uri.
 */
@Getter
@Component
public class JiraApi {

    private final Endpoint endpoint = new Endpoint();

    @Getter
    public static class Endpoint {
        private final String project = "/rest/api/2/project";
        private final String status = "/rest/api/2/status";
        private final Issue issue = new Issue();
    }

    @Getter
    public static class Issue {
        private final String issuetype = "/rest/api/2/issuetype";
    }
}
