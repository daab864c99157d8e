/*
 * Contract for each server-type strategy: one call returns all issue statuses of a server, the
 * other the statuses grouped by issue type for one project.
 */
package com.jaltanex.api.issue.status.strategy;

import com.jaltanex.api.issue.status.model.vo.CloudJiraByIssueTypeIssueStatusVO;
import com.jaltanex.api.issue.status.model.vo.IssueStatusVO;
import com.jaltanex.api.serverinfo.model.vo.ServerInfoVO;

import java.util.List;

public interface IssueStatusStrategy {
  List<IssueStatusVO> getIssueStatusList(ServerInfoVO serverInfo);
  List<CloudJiraByIssueTypeIssueStatusVO> getIssueStatusListByProject(ServerInfoVO serverInfo, String projectId);
}
