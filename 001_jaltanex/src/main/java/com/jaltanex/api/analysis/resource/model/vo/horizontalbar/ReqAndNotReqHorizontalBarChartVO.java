package com.jaltanex.api.analysis.resource.model.vo.horizontalbar;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class ReqAndNotReqHorizontalBarChartVO {
    List<HorizontalBarChartYAxisAndSeriesVO> reqChartYAxisAndSeriesVOList;     // req 큐에 대한 (이름, yAxis, series) 객체 리스트
    List<HorizontalBarChartYAxisAndSeriesVO> notReqChartYAxisAndSeriesVOList;  // notReq 큐에 대한 (이름, yAxis, series) 객체 리스트
}
