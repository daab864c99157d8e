package com.jaltanex.api.evaluation.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * RAG 품질 평가 결과를 담는 Value Object
 *
 * Spring AI Evaluator의 결과를 간단한 구조로 변환
 *
 * - evaluationType: RELEVANCY, FACT_CHECKING
 * - pass: 통과 여부 (true/false)
 * - score: 점수 (0.0 ~ 1.0)
 * - feedback: 피드백 메시지
 */
@Builder
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class EvaluationResultVO {
	
	private String evaluationType;
	
	private boolean pass;
	
	/**
	 * Only ever 1.0 or 0.0 here, because the service derives it from pass rather than from the
	 * evaluator.
	 */
	private float score;
	
	private String feedback;
	
}
