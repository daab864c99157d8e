package com.jaltanex.api.analysis.scope.service;

import com.jaltanex.api.analysis.scope.dto.ScopeDTO;
import com.jaltanex.api.analysis.scope.vo.CircularPackingChartVO;
import com.jaltanex.api.analysis.scope.vo.IssueVO;
import com.jaltanex.api.analysis.scope.vo.NetworkChartExcelDataVO;
import com.jaltanex.api.analysis.scope.vo.PdServiceVersionsAndReqVO;
import com.jaltanex.api.analysis.scope.vo.ReqDataTableIssuesVO;
import com.jaltanex.api.analysis.scope.vo.TreeBarIssueVO;

import java.util.List;

/**
 * All queries share ScopeDTO, whose fields may be null. Nothing in this contract rejects an unset
 * reqId, reqIdList, topN or date range, so implementations must handle those cases. Both
 * treeBarData and treeBarDataV2 belong to it.
 */
public interface AnalysisScope {

  /** (이슈 개수/담당자수)/사용자가 선택한 프로젝트와 연동되는 서비스 버전의 이슈요구사항 */
  List<CircularPackingChartVO> getCircularPackingChartDataV2(ScopeDTO scopeDTO);

  /** (서비스버전/요구사항등록)이슈 상태 체크하는 TreeBarChart */
  List<TreeBarIssueVO> treeBarData(ScopeDTO scopeDTO);

  /** (이슈) 건수에 영향을 주는 scope */
  List<TreeBarIssueVO> treeBarDataV2(ScopeDTO scopeDTO);

  /** (요구사항 등록) scope 차트에서 ParentName를 누르면 서비스/버전/이슈 목록을 출력 */
  List<PdServiceVersionsAndReqVO> getPdServiceVersionsAndReq(ScopeDTO scopeDTO);

  /** (요구사항 등록) 선택된 라벨, 컴포넌트, 요구사항에 해당하는 버전들 리스트 */
  List<IssueVO> getVersionsAndIssuList(ScopeDTO scopeDTO);

  /** (요구사항 등록) scope 차트에서 ParentName를 누르면 해당 이슈 정보들을 출력 */
  public List<IssueVO> getIssueList(ScopeDTO scopeDTO);

  /** (이슈,서브테스크,연결된요구사항) scope 차트에서 ParentName를 누르면 해당 이슈 정보들을 엑셀 데이터에 활용하기 위한 데이터를 출력 */
  List<NetworkChartExcelDataVO> getNetworkChartExcelData(ScopeDTO scopeDTO);

  /** requirementList return */
  List<ReqDataTableIssuesVO> getDataTableIssues(ScopeDTO scopeDTO);
}
