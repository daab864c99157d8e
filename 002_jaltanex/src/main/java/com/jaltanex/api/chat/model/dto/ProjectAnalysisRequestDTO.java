package com.jaltanex.api.chat.model.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * =====================================================================
 * 프로젝트 진행현황 분석 요청 DTO
 * =====================================================================
 *
 * - pdServiceId : 현재 프로젝트 앱 서비스 ID
 * - pdServiceVersionIds : 앱 서비스 버전 ID 리스트
 *
 * =====================================================================
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ProjectAnalysisRequestDTO {

    private Long pdServiceId;

    /**
     * The JSON key is "pdServiceVersions", not the field name. A request that sends
     * "pdServiceVersionIds" leaves this list null.
     */
    @JsonProperty("pdServiceVersions")
    private List<Long> pdServiceVersionIds;
}
