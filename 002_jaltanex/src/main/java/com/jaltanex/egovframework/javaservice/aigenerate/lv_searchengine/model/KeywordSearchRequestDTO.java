package com.jaltanex.egovframework.javaservice.aigenerate.lv_searchengine.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * @description 추출 키워드 대상 검색 엔진 조회 요청 DTO
 *              KeywordService 에서 추출된 키워드 기반으로
 *              EngineClient 를 통해 검색 엔진 문서를 조회할 때 사용
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class KeywordSearchRequestDTO {

    /**
     * KeywordService 에서 추출된
     * 검색 키워드 목록
     */
    private List<String> keywords;

}
