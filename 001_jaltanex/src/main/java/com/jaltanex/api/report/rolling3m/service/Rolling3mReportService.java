/*
 * Contract for the rolling three-month report, returning either a per-assignee report or a
 * whole-service report for the request's service and versions.
 */
package com.jaltanex.api.report.rolling3m.service;

import com.jaltanex.api.report.rolling3m.assignee.model.dto.Rolling3mDTO;
import com.jaltanex.api.report.rolling3m.model.vo.Rolling3mAssigneeReportVO;
import com.jaltanex.api.report.rolling3m.model.vo.Rolling3mReportVO;

public interface Rolling3mReportService {
  Rolling3mAssigneeReportVO rolling3mReportByAssignee(
      Rolling3mDTO rolling3mRequest
  );

  Rolling3mReportVO rolling3mReport(Rolling3mDTO rolling3mDTO);
}
