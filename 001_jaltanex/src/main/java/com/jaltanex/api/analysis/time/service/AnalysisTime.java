package com.jaltanex.api.analysis.time.service;

import com.jaltanex.api.analysis.time.model.dto.TimeDTO;
import com.jaltanex.api.analysis.time.model.vo.AlmIssueStatVO;
import com.jaltanex.api.analysis.time.model.vo.DateIssueCountVO;
import com.jaltanex.api.analysis.time.model.vo.HeatMapVO;
import com.jaltanex.api.analysis.time.model.RidgeLineVO;
import com.jaltanex.api.analysis.time.model.vo.ScatterChartVO;
import com.jaltanex.api.analysis.time.model.vo.VerticalTimeLineVO;

import java.util.List;

/**
 * 해당 인터페이스는 Analysis Time 분석화면 service액션에 관한 인터페이스입니다.
 */
public interface AnalysisTime {

    /**
     * 히트맵 데이터를 업데이트 날짜별로 집계하여 반환하는 메소드입니다.
     *
     * @return HeatMapVO - 히트맵 데이터를 담고 있는 VO 객체
     */
    HeatMapVO getHeatMapDataByUpdated(TimeDTO timeDto);

    /**
     * 날짜 히스토그램 데이터를 카디널리티 집계를 사용하여 반환하는 메소드입니다.
     *
     * @return DateIssueCountVO - 날짜 히스토그램 데이터를 포함하고 있는 VO
     */
    DateIssueCountVO getDateHistogramCardinalityData(TimeDTO timeDto);

    /**
     * 업데이트 날짜, 발행 날짜 및 업데이트 시간 데이터를 반환하는 메소드입니다.
     *
     * @return 업데이트 날짜, 발행 날짜 및 업데이트 시간 데이터를 포함하고 있는 ScatterChartVO 객체 리스트
     */
    List<ScatterChartVO> getScatterData(TimeDTO timeDto);

    /**
     * 다양한 조합 차트 데이터를 반환하는 메서드입니다.
     *
     * @return 다양한 조합 차트 데이터를 포함하고 있는 AlmIssueStatVO 객체 리스트
     */
    List<AlmIssueStatVO> getMultiCombinationChartData(TimeDTO timeDto);

    /**
     * 해당 메서드는 날짜 범위에 따라 업데이트 된 요구사항 및 이슈 정보를 반환합니다.
     *
     * @return List<VerticalTimeLineVO> - 업데이트 요구사항 및 이슈 정보
     */
    List<VerticalTimeLineVO> getUpdatedReqIssueByDateRange(TimeDTO timeDto);

    /**
     * Returns ridge line data.
     *
     * @return a list of {@link RidgeLineVO} containing the ridge line data.
     */
    List<RidgeLineVO> getRidgeLineData(TimeDTO timeDto);
}
