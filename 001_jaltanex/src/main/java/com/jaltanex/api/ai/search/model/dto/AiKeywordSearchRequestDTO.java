package com.jaltanex.api.ai.search.model.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 키워드 기반 검색 요청 DTO
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class AiKeywordSearchRequestDTO {

    /**
     * 검색 키워드 리스트
     * 예: ["화이트리스트 추가", "사용자 권한", "Kafka 설정"]
     */
    private List<String> keywords;
}
