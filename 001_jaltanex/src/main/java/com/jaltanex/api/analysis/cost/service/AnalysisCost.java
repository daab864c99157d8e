/*
 * Declares the cost-analysis service contract: four operations take a CostAggrDTO and return
 * CostVO lists, one maps a CostRequestDTO to AssigneeTimeDiffVO lists, and one maps a CostDTO to
 * CostVO lists.
 */
package com.jaltanex.api.analysis.cost.service;

import com.jaltanex.api.analysis.cost.model.dto.CostAggrDTO;
import com.jaltanex.api.analysis.cost.model.dto.CostDTO;
import com.jaltanex.api.analysis.cost.model.dto.CostRequestDTO;
import com.jaltanex.api.analysis.cost.model.vo.AssigneeTimeDiffVO;
import com.jaltanex.api.analysis.cost.model.vo.CostVO;

import java.util.List;

public interface AnalysisCost {

    List<CostVO> getAssigneeList(CostAggrDTO cost);
    List<CostVO> getAssigneeListByProductVersionAndRequirement(CostAggrDTO cost);
    List<CostVO> aggregationByAssigneeAccountId(CostAggrDTO dto);
    List<CostVO> aggregationByReqLinkAndAssigneeAccountId(CostAggrDTO dto);
    List<AssigneeTimeDiffVO> calculateWorkdayByAccountId(CostRequestDTO dto);
    List<CostVO> calculationCost(CostDTO dto);
}
