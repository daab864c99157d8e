package com.jaltanex.api.aichat.domain;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ChatRoom implements Serializable {
    
    private String roomId;
    private String userId;
    private String title;
    private String projectId;  // 선택된 프로젝트 ID
    /**
     * Both timestamps are primitives and read 0 until set.
     */
    private long createdAt;
    private long updatedAt;
    
    // 마지막 선택 서비스 정보
    private String pdServiceId;               // 마지막 선택 서비스 ID
    /**
     * Stays null, not empty, until a list is assigned.
     */
    private List<String> pdServiceVersionIds; // 마지막 선택 버전 ID 배열
}
