package com.jaltanex.egovframework.javaservice.aigenerate.v_prompt.model;

import com.jaltanex.egovframework.javaservice.aigenerate.ll_rag.model.RagResultVO;
import com.jaltanex.egovframework.javaservice.aigenerate.lv_searchengine.model.SearchEngineDocumentVO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * @description 프롬프트 생성 전 RAG, LLL, LV 결과를 통합하는 컨텍스트 VO
 *              PromptContextService.build() 의 반환값으로 사용된다.
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class PromptContextVO {

    /**
     * 사용자 원본 질의 텍스트
     */
    private String queryText;

    /**
     * RAG 유사 질의응답 결과 목록 (RagService 결과)
     */
    private List<RagResultVO> ragResults;

    /**
     * LLL에서 추출된 키워드 목록 (KeywordResultVO.keywords)
     */
    private List<String> keywords;

    /**
     * LV에서 검색된 엔진 문서 목록 (SearchEngineDocumentVO 목록)
     */
    private List<SearchEngineDocumentVO> searchDocuments;

}
