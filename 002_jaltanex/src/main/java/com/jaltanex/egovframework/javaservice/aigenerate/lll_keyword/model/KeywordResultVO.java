package com.jaltanex.egovframework.javaservice.aigenerate.lll_keyword.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 키워드 추출 결과 반환 모델
 *
 * <p>KeywordService.extract()의 반환 타입.</p>
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class KeywordResultVO {

    /** 사용자 질의 (원본) */
    private String queryText;

    /** RAG 생성 문맥 */
    private String ragAnswer;

    /** 추출할 키워드 총 개수 */
    private int count;

    /** LLM이 추출한 핵심 주제어 (1단계) */
    private String primaryKeyword;

    /** 최종 키워드 목록 (1단계 + 2단계 합산, count개 이하) */
    private List<String> keywords;
}
