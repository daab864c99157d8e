package com.jaltanex.egovframework.javaservice.aigenerate.lll_keyword.service;

import com.jaltanex.egovframework.javaservice.aigenerate.lll_keyword.model.KeywordResultVO;

/**
 * 키워드 추출 서비스 인터페이스
 *
 * <p>LLM을 사용하여 사용자 질의와 RAG 응답에서 핵심 주제어를 추출한다.</p>
 *
 * <pre>
 * 처리 단계:
 *   1. 사용자 질의 → LLM → 핵심 주제어 1개 추출  (LLM call 1회)
 *   2. 1단계 + ragAnswer → LLM → 보조 키워드 count-1개 추출  (LLM call 1회)
 *   3. 위 결과 합산 → count개 이하 반환
 * </pre>
 */
public interface KeywordService {

    /**
     * 키워드 추출 실행
     *
     * @param queryText 사용자 질의 (원본 그대로 사용)
     * @param ragAnswer RAG가 생성한 문맥 컨텍스트
     * @param count     추출할 키워드 개수 (1 이하이면 1단계 결과만 사용)
     * @return 1단계 주제어 + 보조 키워드 (count개 이하)
     */
    KeywordResultVO extract(String queryText, String ragAnswer, int count);
}
