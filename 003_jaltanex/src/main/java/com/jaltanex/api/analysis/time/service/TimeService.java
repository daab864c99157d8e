/*
 * Declares the time-analysis chart queries. Each method takes the same TimeDTO request and returns
 * data shaped for one chart: scatter points, an update-based heat map, multi-combination stats,
 * issues per version by date, and ridge lines.
 */
package com.jaltanex.api.analysis.time.service;

import com.jaltanex.api.analysis.time.model.RidgeLineVO;
import com.jaltanex.api.analysis.time.model.dto.TimeDTO;
import com.jaltanex.api.analysis.time.model.vo.AlmIssueStatVO;
import com.jaltanex.api.analysis.time.model.vo.AlmIssuesByVersionVO;
import com.jaltanex.api.analysis.time.model.vo.HeatMapVO;
import com.jaltanex.api.analysis.time.model.vo.ScatterChartVO;

import java.util.List;

public interface TimeService {
    List<ScatterChartVO> getScatterChartData(TimeDTO req);
    HeatMapVO getHeatMapDataByUpdated(TimeDTO req);
    List<AlmIssueStatVO> getMultiCombinationChartData(TimeDTO req);
    List<AlmIssuesByVersionVO> getUpdatedPdServiceVersionAlmIssueByDate(TimeDTO req);
    List<RidgeLineVO> getRidgeLineData(TimeDTO req);
}
