package com.jaltanex.api.evaluation.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 전체 평가 결과를 담는 Value Object
 *
 * - relevancy: 관련성 평가 결과
 * - factChecking: 팩트체킹 평가 결과
 */
@Builder
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class FullEvaluationResultVO {
	
	/**
	 * evaluateAll always sets both fields, one evaluator call after the other.
	 */
	private EvaluationResultVO relevancy;
	
	private EvaluationResultVO factChecking;
	
}
