package com.jaltanex.api.aichat.domain;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * toBuilder lets callers copy a card with a few fields changed.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class RecommendedCard implements Serializable {
    
    private String cardId;      // 카드 고유 ID
    private String description;   // 카드에 표시될 상세 설명
    private String question;      // 카드 클릭 시 전송될 질문
    /**
     * Defaults to 0 when unset.
     */
    private int sortOrder;         // 노출 순서
    
}
