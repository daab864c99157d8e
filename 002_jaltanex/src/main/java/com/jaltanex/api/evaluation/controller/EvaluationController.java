/*
 * Exposes four POST endpoints under /evaluation. Each binds the JSON body to EvaluationRequestDTO
 * and returns the matching EvaluationService Mono unchanged, and the framework subscribes to it
 * and writes the emitted value as the response.
 */
package com.jaltanex.api.evaluation.controller;

import com.jaltanex.api.evaluation.model.dto.EvaluationRequestDTO;
import com.jaltanex.api.evaluation.model.vo.EvaluationResultVO;
import com.jaltanex.api.evaluation.model.vo.FullEvaluationResultVO;
import com.jaltanex.api.evaluation.service.EvaluationService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Mono;

/**
 * <pre>
 * EvaluationController
 *
 * 설명: 답변 평가 REST API 컨트롤러.
 *
 * [사전 조건]
 *   - EvaluationService 빈 등록
 *
 * [사후 조건]
 *   - 없음
 *
 * </pre>
 */
@Slf4j
@RestController
@RequestMapping("/evaluation")
@RequiredArgsConstructor
public class EvaluationController {

	/**
	 * Sole collaborator; each endpoint maps one-to-one to a method of this service.
	 */
	private final EvaluationService evaluationService;

	/**
	 * No validation happens here, so null fields in the body reach the service as they are.
	 */
	@PostMapping("/relevancy")
	public Mono<EvaluationResultVO> evaluateRelevancy(
			@RequestBody EvaluationRequestDTO request) {
		return evaluationService.evaluateRelevancy(request);
	}

	@PostMapping("/fact-checking")
	public Mono<EvaluationResultVO> evaluateFactChecking(
			@RequestBody EvaluationRequestDTO request) {
		return evaluationService.evaluateFactChecking(request);
	}

	/**
	 * Returns the combined FullEvaluationResultVO instead of a single EvaluationResultVO.
	 */
	@PostMapping("/all")
	public Mono<FullEvaluationResultVO> evaluateAll(
		@RequestBody EvaluationRequestDTO request) {
		return evaluationService.evaluateAll(request);
	}

	/**
	 * Takes the same request type as /all; only the service method called differs.
	 */
	@PostMapping("/all-with-context")
	public Mono<FullEvaluationResultVO> evaluateAllWithContext(
	        @RequestBody EvaluationRequestDTO request) {
	    return evaluationService.evaluateAllWithContext(request);
	}
	
	
}
