/*
 * Service contract that adds no methods of its own; every operation it offers comes from
 * TreeService.
 */
package com.jaltanex.api.jira.jiraserverlog.service;

import com.jaltanex.egovframework.javaservice.treeframework.service.TreeService;

public interface JiraServerLog extends TreeService {
}
