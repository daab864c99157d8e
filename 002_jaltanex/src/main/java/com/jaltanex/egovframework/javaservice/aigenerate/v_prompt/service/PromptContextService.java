package com.jaltanex.egovframework.javaservice.aigenerate.v_prompt.service;

import com.jaltanex.egovframework.javaservice.aigenerate.v_prompt.model.PromptContextVO;

/**
 * @description RagService, KeywordService, SearchEngineService 결과를
 *              프롬프트 생성 전 통합하여 PromptContextVO 로 반환하는 서비스 인터페이스
 */
public interface PromptContextService {

    /**
     * @description 사용자 질의 기반으로 RAG 유사 결과, 추출 키워드, 검색 엔진 문서를 통합하여
     *              PromptContextVO 를 생성 후 반환한다.
     *              내부적으로 RagService → KeywordService → SearchEngineService 순서로 호출한다.
     *
     * @param queryText 사용자 원본 질의 텍스트
     * @param keywordCount 추출할 키워드 수 (KeywordService.extract() 호출 시 전달)
     * @return PromptContextVO 통합 컨텍스트 결과
     */
    PromptContextVO build(String queryText, int keywordCount);

}
