/*
 * Contract for counting recent issues by ARMS state category within a product service and its
 * versions, either across the whole service or narrowed to one assignee.
 */
package com.jaltanex.api.report.rolling3m.service;

import com.jaltanex.api.report.rolling3m.assignee.model.dto.Rolling3mDTO;
import com.jaltanex.api.report.rolling3m.model.vo.IssueArmsStateCountVO;

public interface IssueStateService {
  IssueArmsStateCountVO selectStateCountVOByAssignee(Rolling3mDTO rolling3mDTO, Boolean isReq);

  IssueArmsStateCountVO selectStateCountVO(Rolling3mDTO rolling3mDTO, Boolean isReq);
}
