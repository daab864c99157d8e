/*
 * Declares the chat operations the service layer offers: rooms per user, each room's message
 * history, a user's last product-service selection, recommended-card context, and documents
 * retrieved for a room. The implementation in this document keeps all of this in Redis.
 */
package com.jaltanex.api.aichat.service;

import com.jaltanex.api.aichat.domain.ChatMessage;
import com.jaltanex.api.aichat.domain.ChatRoom;
import com.jaltanex.api.aichat.dto.CardContextItem;
import com.jaltanex.api.aichat.dto.LastSelectionRequest;
import com.jaltanex.api.aichat.dto.RagDocsRequest;

import java.util.List;

public interface AiChatService {
    ChatRoom createRoom(String userId, String title, String pdServiceId, List<String> pdServiceVersionIds);
    ChatMessage saveMessage(String roomId, String role, String content);
    /**
     * Overwrites the newest assistant message of the room in place, or appends a new one when the
     * room has none.
     */
    void replaceLastAssistantMessage(String roomId, String content);
    List<ChatRoom> findRoomByUserId(String userId);
    /**
     * True when the room is in the user's room list, the rooms findRoomByUserId can return.
     */
    boolean isRoomOwner(String userId, String roomId);
    List<ChatMessage> findMessageByRoomId(String roomId);
    void deleteRoom(String userId, String roomId);
    void updateRoomPdService(String roomId, String pdServiceId, List<String> pdServiceVersionIds);
    void saveLastSelection(String userId, String pdServiceId, List<String> pdServiceVersionIds);
    /**
     * Returns an empty request object, not null, when nothing is stored, while findRagDocs returns
     * null in that case.
     */
    LastSelectionRequest findLastSelection(String userId);
    void deleteLastSelection(String userId);
    List<CardContextItem> findCardContext(String userId);
    void saveRagDocs(String roomId, RagDocsRequest ragDocs);
    RagDocsRequest findRagDocs(String roomId);
    void deleteRagDocs(String roomId);
}
