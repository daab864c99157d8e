/*
 * Contract for building the weekly performance data from a report request.
 */
package com.jaltanex.api.report.weekly.service;

import com.jaltanex.api.report.weekly.model.dto.ReportRequestDTO;
import com.jaltanex.api.report.weekly.model.vo.PerformanceVO;

public interface WeeklyService {
    PerformanceVO getPerformanceData(ReportRequestDTO reportRequestDTO);
}
