package com.jaltanex.api.evaluation.model.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * <pre>
 * EvaluationRequestDTO
 *
 * 설명: 답변 평가 요청 DTO.
 *
 * [사전 조건]
 *   - 없음
 *
 * [사후 조건]
 *   - 없음
 *
 *
 *   Model Layer  ●  API |  DTO
 *
 * </pre>
 */
@Getter @NoArgsConstructor @AllArgsConstructor
@Builder
public class EvaluationRequestDTO {
	/**
	 * The no-args constructor lets JSON binding create this object. No field is required, and a
	 * missing field stays null.
	 */
	private String userText;                // 사용자 질문
	private String responseContent;         // AI 생성 답변
	private List<String> contextDocuments;  // 참조 문서 (Grounding 검증용)
}
