/*
 * Pairs two TotalIssueAndPieChartVO results under the req and notReq fields, read through getters.
 */
package com.jaltanex.api.analysis.resource.model.vo.pie;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class ReqAndNotReqPieChartVO {
    TotalIssueAndPieChartVO reqPieChartVO;
    TotalIssueAndPieChartVO notReqPieChartVO;
}
