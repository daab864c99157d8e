package com.jaltanex.api.evaluation.service;

import com.jaltanex.api.evaluation.model.dto.EvaluationRequestDTO;
import com.jaltanex.api.evaluation.model.vo.EvaluationResultVO;
import com.jaltanex.api.evaluation.model.vo.FullEvaluationResultVO;

import reactor.core.publisher.Mono;

/**
 * RAG 품질 평가 서비스 인터페이스
 */
public interface EvaluationService {
	
	/**
	 * 관련성 평가 (RelevancyEvaluator)
	 *
	 * 사용자 질문과 AI 응답의 관련성을 평가합니다.
	 *
	 * @param request 평가 요청 DTO
	 * @return EvaluationResultVO (관련성 평가 결과)
	 */
	Mono<EvaluationResultVO> evaluateRelevancy(EvaluationRequestDTO request);
	
	/**
	 * 팩트 체킹 평가 (FactCheckingEvaluator)
	 *
	 * AI 응답의 사실성을 검증합니다.
	 *
	 * @param request 평가 요청 DTO
	 * @return EvaluationResultVO (팩트 체킹 결과)
	 */
	Mono<EvaluationResultVO> evaluateFactChecking(EvaluationRequestDTO request);
	
	/**
	 * 전체 평가 수행 (모든 Evaluator 실행)
	 *
	 * 1. 관련성 평가
	 * 2. 팩트 체킹
	 * 3. 모든 결과를 하나의 리포트로 합침
	 *
	 * @param request 평가 요청 DTO
	 * @return FullEvaluationResultVO (전체 평가 결과)
	 */
	Mono<FullEvaluationResultVO> evaluateAll(EvaluationRequestDTO request);
	
	/**
	 * RAG 컨텍스트 자동 주입 + 평가
	 *
	 * 사용자가 문서를 직접 입력하지 않아도,
	 * VectorStore에서 자동으로 관련 문서를 검색하여 평가합니다.
	 *
	 * @param request 평가 요청 DTO (userText, responseContent만 필요)
	 * @return FullEvaluationResultVO (전체 평가 결과)
	 */
	Mono<FullEvaluationResultVO> evaluateAllWithContext(EvaluationRequestDTO request);
	
}
