package com.jaltanex.api.chat.model.dto;

import com.jaltanex.egovframework.javaservice.aigenerate.l_query.model.UserQueryDTO;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * =====================================================================
 * 📄 ChatDTO
 * =====================================================================
 *
 * - Chat 파이프라인 실행을 위한 사용자 요청 DTO
 * - UserQueryDTO 확장
 *
 * 역할:
 * - 사용자 질문 수신
 * - 프로젝트 / 세션 정보 전달
 *
 * Controller → Service → Pipeline 으로 전달
 *
 * =====================================================================
 */
@SuperBuilder
@Getter
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class ChatDTO extends UserQueryDTO {

    /**
     * equals and hashCode cover these fields plus the UserQueryDTO fields, since callSuper is
     * true. No setters are generated.
     */
    private Long pdServiceId;

    /**
     * Read from JSON as "pdServiceVersionIds", unlike ProjectAnalysisRequestDTO.
     */
    private List<Long> pdServiceVersionIds;
}
