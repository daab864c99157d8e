package com.jaltanex.egovframework.javaservice.aigenerate.lv_searchengine.service;

import com.jaltanex.egovframework.javaservice.aigenerate.lv_searchengine.model.SearchEngineDocumentVO;

import java.util.List;

/**
 * @description 추출된 키워드(K)를 기반으로 엔진 문서(D)를 조회하는 서비스 인터페이스
 *              v_prompt 에서 키워드 추출 결과를 전달받아
 *              검색 엔진 문서 목록을 반환하는 역할
 */
public interface SearchEngineService {

    /**
     * @description 추출 키워드 기반 검색 엔진 문서 목록 조회
     *              EngineClient를 통해 검색 엔진에 키워드를 전달하고
     *              관련 문서 목록을 반환한다.
     *
     * @param keywords LLL(KeywordService)에서 추출된 키워드 목록
     * @return List<SearchEngineDocumentVO> 검색 엔진 문서 목록
     */
    List<SearchEngineDocumentVO> search(List<String> keywords);

}
