package com.jaltanex.api.serverinfo.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An ALM server as the back end's server monitor lists it (GET /arms/jiraServerPure/getJiraServerMonitor.do).
 */
@Getter
@Setter
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class JiraServerPureEntity {
    private Long c_id;
    private String c_jira_server_connect_id;
    private String c_jira_server_name;
    private String c_jira_server_base_url;
    private String c_jira_server_type;
}
