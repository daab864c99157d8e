package com.jaltanex.api.issue.search.service;

import com.jaltanex.api.issue.almapi.model.entity.AlmIssueEntity;
import com.jaltanex.api.search_engine.model.dto.BaseSearchAggrDTO;
import com.jaltanex.api.search_engine.model.dto.SearchDTO;
import com.jaltanex.api.search_engine.model.vo.SearchAggrResultVO;
import com.jaltanex.api.search_engine.model.vo.SearchResultVO;

/**
 * 검색조건을 받아서 적합한 데이터를 응답하는
 * 내부 인터페이스
 */
public interface AlmIssueSearch {

	/**
	 * Alm 프로젝트 Aggregation 자료를 응답한다.
	 *
	 *    응답 데이터 가이드 )
	 * 		"aggregations": {
	 * 			"ALM_PROJECT_NAME": [
	 *             {"key": "P10362-1", "count": 7},
	 *             {"key": "P10389-1", "count": 3},
	 *             {"key": "P10365-1", "count": 2},
	 *      ]},
	 */
	SearchAggrResultVO aggregateByAlmProjectName(BaseSearchAggrDTO dto);

	/**
	 * Issue 검색을 진행한다.
	 *
	 * 	  응답 데이터 가이드 )
	 * 	    "issues": [
	 * 	      {
	 * 	        "createdOn": "2023-05-12T13:11:35Z",
	 * 	        "jiraIssueKey": "CAM-1",
	 * 	        "summary": "전달 이슈",
	 * 	        // 형식모름
	 * 	        "severity": "medium"
	 * 	      },
	 */
	SearchResultVO<AlmIssueEntity> searchAlmIssue(SearchDTO dto);

}
