/*
 * Carries one service ID plus a list of version IDs, with Lombok-generated accessors, both
 * constructors and a builder.
 */
package com.jaltanex.api.aichat.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 마지막 선택 정보 업데이트 요청
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class LastSelectionRequest {
    private String pdServiceId;
    private List<String> pdServiceVersionIds;
}
