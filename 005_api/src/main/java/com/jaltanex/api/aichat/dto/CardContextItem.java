package com.jaltanex.api.aichat.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 추천 질문 카드의 컨텍스트 아이템
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class CardContextItem {
    /**
     * Has no setter; set it through the all-args constructor.
     */
    private String question;  // 사용자가 선택한 질문
}
