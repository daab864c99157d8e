/*
 * Spring bean named "jiraServerLog" that fulfils the JiraServerLog contract entirely through
 * inherited TreeServiceImpl behaviour, declaring no methods of its own.
 */
package com.jaltanex.api.jira.jiraserverlog.service;

import com.jaltanex.egovframework.javaservice.treeframework.service.TreeServiceImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("jiraServerLog")
public class JiraServerLogImpl extends TreeServiceImpl implements JiraServerLog {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

}
