package com.jaltanex.api.analysis.topmenu.controller;

import com.jaltanex.api.analysis.topmenu.model.dto.TopMenuDTO;
import com.jaltanex.api.analysis.topmenu.model.vo.ReqAndIssueTotalCountVO;
import com.jaltanex.api.analysis.topmenu.service.AnalysisTopMenu;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 분석화면 최상단 메뉴 선택에 따른 개수 확인 데이터의 값을 반환해주는 컨트롤러
 * */

@Slf4j
@AllArgsConstructor
@RestController

@RequestMapping("/engine/analysis-top-menu")
public class AnalysisTopMenuController {

	private AnalysisTopMenu analysisTopMenu;
	
	/**
	 * 최상단 메뉴에서 전체 총 개수를 확인하는 메소드입니다. Req 총 개수와 Subtask 개수의 총합을 반환합니다.
	 * @param topMenuDTO - Analysis-Top-Menu 서비스에 대한 요청 DTO
	 * @return ResponseEntity - 명시된 VO 를 반환
	 */
	@PostMapping("/totalCountWithReqAndSubtask")
	public ResponseEntity<ReqAndIssueTotalCountVO> topMenuTotalCountWithReqAndSubtask(@RequestBody TopMenuDTO topMenuDTO ){
		log.info("[AnalysisTopMenuController :: topMenuTotalCountWithReqAndSubtask] :: 실행");
		// Always answers 200 with whatever the service returns. An exception from the service
		// skips the 200 response.
		return ResponseEntity.ok(analysisTopMenu.topMenuTotalCountWithReqAndSubtask(topMenuDTO));
	}
}
