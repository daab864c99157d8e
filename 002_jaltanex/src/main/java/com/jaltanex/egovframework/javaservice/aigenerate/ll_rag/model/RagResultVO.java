package com.jaltanex.egovframework.javaservice.aigenerate.ll_rag.model;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * RAG 검색 결과 개별 항목 VO
 *
 * <p>벡터 스토어 유사도 검색으로 조회된 관련 문서 정보를 담는 객체입니다.
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RagResultVO {

    /** 문서 청크 고유 ID */
    private String id;

    /** 문서 원문 내용 */
    private String content;

    /** 유사도 점수 (없으면 0.0) */
    private Double score;

    /** 문서 메타데이터 */
    private Map<String, Object> metadata;
}
