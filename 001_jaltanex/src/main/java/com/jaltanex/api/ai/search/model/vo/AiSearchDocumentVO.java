package com.jaltanex.api.ai.search.model.vo;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * AI 플랫폼 검색 결과 VO
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class AiSearchDocumentVO {

    /**
     * 문서 ID
     */
    private String id;

    /**
     * 검색 키워드
     */
    private String keyword;

    /**
     * 문서 제목
     */
    private String title;

    /**
     * 문서 내용
     */
    private String content;

    /**
     * 검색 점수
     */
    private Double score;

    /**
     * 메타데이터
     */
    private Map<String, Object> metadata;
}
