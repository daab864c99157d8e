/*
 * Contract for fetching issue types from the server described by a ServerInfoVO, either for all
 * projects or for one project id.
 */
package com.jaltanex.api.issue.type.strategy;

import com.jaltanex.api.issue.type.model.vo.IssueTypeVO;
import com.jaltanex.api.serverinfo.model.vo.ServerInfoVO;

import java.util.List;

public interface IssueTypeStrategy {

  List<IssueTypeVO> getIssueTypeList(ServerInfoVO serverInfoVO);

  List<IssueTypeVO> getIssueTypeListByProject(ServerInfoVO serverInfoVO, String projectId);

}
