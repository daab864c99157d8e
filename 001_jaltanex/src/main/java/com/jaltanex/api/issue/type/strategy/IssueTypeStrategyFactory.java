/*
 * Forwards both issue-type lookups to a single registered strategy. Each registration replaces the
 * previous one, so registerIssueTypeStrategy must be called before either lookup.
 */
package com.jaltanex.api.issue.type.strategy;

import com.jaltanex.api.issue.type.model.vo.IssueTypeVO;
import com.jaltanex.api.serverinfo.model.vo.ServerInfoVO;

import java.util.List;

public class IssueTypeStrategyFactory {

    /**
     * This field is null until a strategy is registered, so a lookup made before that throws
     * NullPointerException.
     */
    IssueTypeStrategy issueTypeStrategy;

    public void registerIssueTypeStrategy(IssueTypeStrategy issueTypeStrategy) {
      this.issueTypeStrategy = issueTypeStrategy;
    }

    public List<IssueTypeVO> getIssueTypeList(ServerInfoVO serverInfoVO) {
      return issueTypeStrategy.getIssueTypeList(serverInfoVO);
    }

    public List<IssueTypeVO> getIssueTypeListByProject(ServerInfoVO serverInfoVO, String projectId) {
      return issueTypeStrategy.getIssueTypeListByProject(serverInfoVO, projectId);
    }

}
