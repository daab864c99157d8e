package com.jaltanex.egovframework.javaservice.aigenerate.lv_searchengine.model;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * @description 키워드 기반 검색 엔진 문서 VO
 *              검색 엔진을 통해 키워드로 검색된 단일 문서 정보를 담는다.
 *              PromptContextVO.searchDocuments 목록의 각 항목으로 사용되며
 *              EngineClient 조회 결과로도 사용된다.
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class SearchEngineDocumentVO {

    /**
     * 검색 엔진 문서 고유 ID
     */
    private String id;

    /**
     * 문서를 찾기 위해 사용된 키워드
     */
    private String keyword;

    /**
     * 문서 제목
     */
    private String title;

    /**
     * 문서 본문 내용
     */
    private String content;

    /**
     * 검색 점수
     */
    private Double score;

    /**
     * 부가 메타데이터
     */
    private Map<String, Object> metadata;

}
