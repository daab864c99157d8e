package com.jaltanex.api.issue.status.strategy;

import com.jaltanex.api.issue.status.vo.CloudJiraByIssueTypeIssueStatusVO;
import com.jaltanex.api.issue.status.vo.IssueStatusVO;
import com.jaltanex.api.serverinfo.model.ServerInfo;

import java.util.List;

/**
 * One implementation per server type; the service picks which one handles a call.
 */
public interface IssueStatusStrategy {
  List<IssueStatusVO> getIssueStatusList(ServerInfo serverInfo);
  List<CloudJiraByIssueTypeIssueStatusVO> getIssueStatusListByProject(ServerInfo serverInfo, String projectId);
}
