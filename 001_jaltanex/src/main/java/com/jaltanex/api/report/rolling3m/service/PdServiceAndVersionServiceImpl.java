/*
 * Fetches the product service and its version names from the backend core service. It derives the
 * requirement-add table name from the request's service ID and passes it, together with the full
 * request, to the remote lookup.
 */
package com.jaltanex.api.report.rolling3m.service;

import com.jaltanex.api.report.rolling3m.assignee.model.dto.Rolling3mDTO;
import com.jaltanex.api.report.rolling3m.model.vo.PdServiceVO;
import com.jaltanex.api.serverinfo.msa_communicate.BackendCoreReportPerformanceService;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class PdServiceAndVersionServiceImpl implements PdServiceAndVersionService {

  private final BackendCoreReportPerformanceService backendCoreReportPerformanceService;

  @Override
  public PdServiceVO selectPdServiceAndVersion(Rolling3mDTO rolling3mDTO) {
    // The table name is built by string concatenation. For example, service ID 42 gives
    // "T_ARMS_REQADD_42", and a null ID would give "T_ARMS_REQADD_null".
    String reqAddTableName = "T_ARMS_REQADD_" + rolling3mDTO.getPdServiceId();
    return backendCoreReportPerformanceService.selectPdServiceVersionName(reqAddTableName, rolling3mDTO);
  }
}
