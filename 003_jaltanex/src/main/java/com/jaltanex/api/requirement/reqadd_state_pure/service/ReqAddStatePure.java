package com.jaltanex.api.requirement.reqadd_state_pure.service;

import com.jaltanex.api.requirement.reqadd_state_pure.model.ReportReqAddEntity;
import com.jaltanex.api.requirement.reqadd_state_pure.model.ReqAddStatePureEntity;
import com.jaltanex.api.requirement.reqadd_state_pure.model.vo.ProgressResultVO;
import com.jaltanex.api.requirement.reqadd_state_pure.model.vo.ReportReqAddVO;
import com.jaltanex.api.requirement.reqadd_state_pure.model.vo.WeeklyReportReqAddVO;
import com.jaltanex.egovframework.javaservice.treeframework.service.TreeService;

import java.util.List;

/**
 * Service contract for requirement progress calculation and requirement reports. It extends
 * TreeService, so implementations also carry the tree operations. Every method declares a checked
 * Exception, which callers must catch or rethrow. Only reportReqStatus takes a ReportReqAddEntity;
 * the other three methods take a ReqAddStatePureEntity.
 */
public interface ReqAddStatePure extends TreeService {

	/**
	 * function	  : List 형태로 요구사항 계산 결과 값 return
	 * param      : entity, temp, id, keyword
	 * return     : list
	 * exception  : Exception
	 **/
	List<ReqAddStatePureEntity> reqProgress(ReqAddStatePureEntity entity, String temp, Long id, String keyword) throws Exception;

	/**
	 * function   : 실제 계산 진행
	 * param      : entity, temp, id, keyword
	 * return     : vo
	 * exception  : Exception
	 **/
	ProgressResultVO calculateProgress(ReqAddStatePureEntity entity, String temp, Long id, String keyword) throws Exception;

	/**
	 * function   : 요구사항 보고서
	 * param      : entity, targetCol, id, keyword
	 * return     : List<ReportReqAddVO>
	 * exception  : Exception
	 **/
	List<ReportReqAddVO> reportReqStatus(ReportReqAddEntity entity, String targetCol, Long id, String keyword) throws Exception;

	/**
	 * function   : 주간 요구사항 보고서
	 * param      : entity, targetCol, id, keyword
	 * return     : List<WeeklyReportReqAddVO>
	 * exception  : Exception
	 **/
	List<WeeklyReportReqAddVO> weeklyReportReqStatus(ReqAddStatePureEntity entity, String targetCol, Long id, String keyword) throws Exception;

}
