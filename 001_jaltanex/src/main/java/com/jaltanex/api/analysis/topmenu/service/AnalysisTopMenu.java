/*
 * Contract the top-menu controller delegates to, turning a TopMenuDTO filter into the count VO.
 */
package com.jaltanex.api.analysis.topmenu.service;

import com.jaltanex.api.analysis.topmenu.model.dto.TopMenuDTO;
import com.jaltanex.api.analysis.topmenu.model.vo.ReqAndIssueTotalCountVO;

public interface AnalysisTopMenu {
    public ReqAndIssueTotalCountVO topMenuTotalCountWithReqAndSubtask(TopMenuDTO topMenuDTO);
}
