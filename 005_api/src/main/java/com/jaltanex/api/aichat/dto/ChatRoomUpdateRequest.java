package com.jaltanex.api.aichat.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 채팅방 정보 업데이트 요청
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ChatRoomUpdateRequest {
    /**
     * Carries only the selection; title and projectId are absent.
     */
    private String pdServiceId;               // 선택된 서비스 ID
    private List<String> pdServiceVersionIds; // 선택된 버전 ID 배열
}
