/*
 * Scope analysis contract in which every operation takes the same ScopeDTO filter and returns a
 * list of chart, table, issue or Excel rows. Callers build one ScopeDTO and can pass it to any
 * operation, since none depends on another's result. Two operations share TreeBarIssueVO as their
 * row type.
 */
package com.jaltanex.api.analysis.scope.service;

import com.jaltanex.api.analysis.scope.model.dto.ScopeDTO;
import com.jaltanex.api.analysis.scope.model.vo.CircularPackingChartVO;
import com.jaltanex.api.analysis.scope.model.vo.IssueVO;
import com.jaltanex.api.analysis.scope.model.vo.NetworkChartExcelDataVO;
import com.jaltanex.api.analysis.scope.model.vo.PdServiceVersionsAndReqVO;
import com.jaltanex.api.analysis.scope.model.vo.ReqDataTableIssuesVO;
import com.jaltanex.api.analysis.scope.model.vo.TreeBarIssueVO;

import java.util.List;

public interface AnalysisScope {
    List<CircularPackingChartVO> getCircularPackingChartDataV2(ScopeDTO scopeDTO);

    List<TreeBarIssueVO> treeBarData(ScopeDTO scopeDTO);

    List<TreeBarIssueVO> treeBarDataV2(ScopeDTO scopeDTO);

    List<PdServiceVersionsAndReqVO> getPdServiceVersionsAndReq(ScopeDTO scopeDTO);

    List<IssueVO> getVersionsAndIssuList(ScopeDTO scopeDTO);

    List<IssueVO> getIssueList(ScopeDTO scopeDTO);

    List<NetworkChartExcelDataVO> getNetworkChartExcelData(ScopeDTO scopeDTO);
    List<ReqDataTableIssuesVO> getDataTableIssues(ScopeDTO scopeDTO);
}
