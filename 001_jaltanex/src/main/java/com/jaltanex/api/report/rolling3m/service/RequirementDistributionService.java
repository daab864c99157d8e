/*
 * Contract for the difficulty and priority distributions of requirement issues in a service over
 * the report window. Each distribution has two forms: one for the whole service and one limited to
 * a single assignee.
 */
package com.jaltanex.api.report.rolling3m.service;

import com.jaltanex.api.report.rolling3m.assignee.model.dto.Rolling3mDTO;
import com.jaltanex.api.report.rolling3m.model.vo.ReqIssueDifficultyDistributionVO;
import com.jaltanex.api.report.rolling3m.model.vo.ReqIssuePriorityDistributionVO;

public interface RequirementDistributionService {
  ReqIssueDifficultyDistributionVO selectReqIssueDifficultyDistributionByAssignee(Rolling3mDTO rolling3mDTO);

  ReqIssueDifficultyDistributionVO selectReqIssueDifficultyDistribution(Rolling3mDTO rolling3mDTO);

  ReqIssuePriorityDistributionVO selectReqIssuePriorityDistributionByAssignee(Rolling3mDTO rolling3mDTO);

  ReqIssuePriorityDistributionVO selectReqIssuePriorityDistribution(Rolling3mDTO rolling3mDTO);
}
