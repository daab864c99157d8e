/*
 * Contract for fetching issue types from a server described by ServerInfo, either across the whole
 * server or for one project id.
 */
package com.jaltanex.api.issue.type.strategy;

import com.jaltanex.api.issue.type.vo.IssueTypeVO;
import com.jaltanex.api.serverinfo.model.ServerInfo;

import java.util.List;

public interface IssueTypeStrategy {
    List<IssueTypeVO> getIssueTypeList(ServerInfo serverInfo);
    List<IssueTypeVO> getIssueTypeListByProject(ServerInfo serverInfo, String projectId);
}
