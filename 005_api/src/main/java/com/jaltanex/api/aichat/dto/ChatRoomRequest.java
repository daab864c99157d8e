package com.jaltanex.api.aichat.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 채팅방 생성 요청
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ChatRoomRequest {
    private String title;                   // 채팅방 제목
    /**
     * Same shape as the last-selection fields kept on ChatRoom.
     */
    private String pdServiceId;             // 선택된 서비스 ID
    private List<String> pdServiceVersionIds; // 선택된 버전 ID 배열
}
