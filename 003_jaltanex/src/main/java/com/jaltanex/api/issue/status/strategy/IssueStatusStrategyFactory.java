/*
 * Forwards both status lookups to the IssueStatusStrategy registered last.
 * registerIssueStatusStrategy must run before either lookup, or the call fails with a
 * NullPointerException. The field is a plain mutable reference, so a later registration replaces
 * the earlier one for every caller of this instance.
 */
package com.jaltanex.api.issue.status.strategy;

import com.jaltanex.api.issue.status.model.vo.CloudJiraByIssueTypeIssueStatusVO;
import com.jaltanex.api.issue.status.model.vo.IssueStatusVO;
import com.jaltanex.api.serverinfo.model.vo.ServerInfoVO;

import java.util.List;

/**
 * Holds the one strategy registered for a request and forwards to it.
 */
public class IssueStatusStrategyFactory {

    private IssueStatusStrategy issueStatusStrategy;

    public void registerIssueStatusStrategy(IssueStatusStrategy issueStatusStrategy) {
        this.issueStatusStrategy = issueStatusStrategy;
    }

    public List<IssueStatusVO> getIssueStatusList(ServerInfoVO serverInfo) {
        return issueStatusStrategy.getIssueStatusList(serverInfo);
    }

    public List<CloudJiraByIssueTypeIssueStatusVO> getIssueStatusListByProject(ServerInfoVO serverInfo, String projectId) {
        return issueStatusStrategy.getIssueStatusListByProject(serverInfo, projectId);
    }
}
