package com.jaltanex.api.aichat.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Wiki/RAG 문서 정보 요청
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class RagDocsRequest {
    private List<Object> wikiDocs;  // Wiki 검색 결과 문서 배열
    private List<Object> ragDocs;  // RAG 검색 결과 문서 배열
    private String keyword;  // 키워드
    /**
     * Indexes point into wikiDocs by position; nothing here checks they are in range.
     */
    private List<Integer> checkedWikiIndexList;  // 선택된 Wiki 문서 인덱스
    /**
     * Same rule, applied to ragDocs.
     */
    private List<Integer> checkedRagIndexList;  // 선택된 RAG 문서 인덱스
}
