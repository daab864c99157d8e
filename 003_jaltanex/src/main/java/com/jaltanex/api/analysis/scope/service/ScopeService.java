/*
 * Declares the scope-analysis queries. Each one returns view objects for a single chart or table:
 * three network-chart variants, a tree filter list, tree-bar data, circular packing, per-version
 * counts, data-table rows and export rows. Every method declares throws Exception, so callers must
 * handle or pass on any failure.
 */
package com.jaltanex.api.analysis.scope.service;

import com.jaltanex.api.analysis.scope.model.dto.ScopeDTO;
import com.jaltanex.api.analysis.scope.model.vo.CircularPackingChartVO;
import com.jaltanex.api.analysis.scope.model.vo.CountByVersionNamesVO;
import com.jaltanex.api.analysis.scope.model.vo.NetworkChartExcelDataVO;
import com.jaltanex.api.analysis.scope.model.vo.NetworkChartVO;
import com.jaltanex.api.analysis.scope.model.vo.ReqAddWithPropertyVO;
import com.jaltanex.api.analysis.scope.model.vo.ReqDataTableIssuesVO;
import com.jaltanex.api.analysis.scope.model.vo.TreeBarIssueVO;
import com.jaltanex.api.analysis.scope.model.vo.TreeNodeVO;

import java.util.List;

public interface ScopeService {

	NetworkChartVO getReqNetworkFullData(String prjExtKey, ScopeDTO scopeDTO) throws Exception;

	NetworkChartVO getReqNetworkVersionData(String prjExtKey, ScopeDTO scopeDTO) throws Exception;

	NetworkChartVO getReqNetworkIssueData(String prjExtKey, ScopeDTO scopeDTO) throws Exception;

	List<TreeNodeVO> getReqNetworkFilterData(String prjExtKey, ScopeDTO scopeDTO) throws Exception;

	/**
	 * This method, getDataTableIssues and getNetworkChartExcelData take only the ScopeDTO, with no
	 * project key string.
	 */
	List<TreeBarIssueVO> treeBarData(ScopeDTO scopeDTO) throws Exception;

	List<CircularPackingChartVO> getCircularPackingChartData(String prjExtKey, ScopeDTO scopeDTO) throws Exception;

	List<CountByVersionNamesVO> countByVersionNames(String prjExtKey, ScopeDTO scopeDTO) throws Exception;

	/**
	 * This is the only query that takes one version key and a list of component keys instead of a
	 * ScopeDTO.
	 */
	List<ReqAddWithPropertyVO> reqAddWithPropertyListPerVersion(String prjExtKey, Long pdServiceVerKey, List<Long> pdServiceComponentKeyList) throws Exception;

	List<ReqDataTableIssuesVO> getDataTableIssues(ScopeDTO scopeDTO) throws Exception;

	List<NetworkChartExcelDataVO> getNetworkChartExcelData(ScopeDTO scopeDTO) throws Exception;

}
