/*
 * Declares six cost-analysis operations. Four take a CostAggrDTO and return CostVO lists, one
 * takes a CostRequestDTO, and one takes a CostDTO.
 */
package com.jaltanex.api.analysis.cost.service;

import com.jaltanex.api.analysis.cost.model.dto.CostAggrDTO;
import com.jaltanex.api.analysis.cost.model.dto.CostDTO;
import com.jaltanex.api.analysis.cost.model.dto.CostRequestDTO;
import com.jaltanex.api.analysis.cost.model.vo.AssigneeTimeDiffVO;
import com.jaltanex.api.analysis.cost.model.vo.CostVO;

import java.util.List;

public interface AnalysisCost {

    List<CostVO> getAssigneeList(CostAggrDTO costAggReq);

    List<CostVO> getAssigneeListByProductVersionAndRequirement(CostAggrDTO costAggrDTO);

    List<CostVO> aggregationByAssigneeAccountId(CostAggrDTO costAggrDTO);

    List<CostVO> aggregationByReqLinkAndAssigneeAccountId(CostAggrDTO costAggrDTO);

    /**
     * This is the only operation that returns AssigneeTimeDiffVO entries instead of CostVO, and
     * the only one that takes a CostRequestDTO.
     */
    List<AssigneeTimeDiffVO> calculateWorkdayByAccountId(CostRequestDTO costRequestDTO);

    List<CostVO> calculationCost(CostDTO costDTO);
}
