/*
 * Contract for the top-menu summary shown above the requirement list: one call that assembles
 * everything, plus the separate parts it is built from, namely requirement status counts,
 * request/subtask totals, per-assignee issue statistics and the version period.
 */
package com.jaltanex.api.analysis.topmenu.service;

import com.jaltanex.api.analysis.topmenu.model.dto.TopMenuAnalysisDTO;
import com.jaltanex.api.analysis.topmenu.model.vo.ReqAndIssueTotalCountVO;
import com.jaltanex.api.analysis.topmenu.model.vo.ReqAndSubtaskByAssigneeTotalVO;
import com.jaltanex.api.analysis.topmenu.model.vo.ReqStatusCountVO;
import com.jaltanex.api.analysis.topmenu.model.vo.TopMenuVO;
import com.jaltanex.api.analysis.topmenu.model.vo.VersionPeriodVO;

import java.util.List;

/**
 * TopMenu 서비스
 *
 * @see 요구사항 목록 조회시 보여지는 TopMenu 정보 조회를 위한 서비스<br />
 */
public interface TopMenuService {
    /**
     * changeReqTableName names the requirement table to read, and the DTO carries the product
     * service and version selection.
     */
    TopMenuVO getTopMenuData(String changeReqTableName, TopMenuAnalysisDTO topMenuAnalysisDTO) throws Exception;

    ReqStatusCountVO analysisTopMenuReqStatusSummary(String changeReqTableName, Long pdServiceId, List<Long> pdServiceVersionLinks) throws Exception;

    ReqAndIssueTotalCountVO topMenuTotalCountWithReqAndSubtask(TopMenuAnalysisDTO topMenuAnalysisDTO) throws Exception;

    ReqAndSubtaskByAssigneeTotalVO topMenuResourceInfoWithReqAndSubtask(TopMenuAnalysisDTO topMenuAnalysisDTO) throws Exception;

    VersionPeriodVO topMenuVersionPeriod(TopMenuAnalysisDTO topMenuAnalysisDTO) throws Exception;
}
