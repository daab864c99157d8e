/*
 * Stores AI chat state in Redis through RedisFramework: a per-user sorted set of room ids scored
 * by last activity, one info hash per room, a capped message list per room, a per-room hash of
 * retrieved documents and a per-user last-selection hash, and it reads the shared recommended-card
 * hash. Creating a room first evicts the lowest-scored rooms until fewer than ten remain, deleting
 * their messages, info and documents. Saving or replacing a message raises the room's updatedAt
 * and score, and that score sets both listing order and eviction order. Creating rooms, appending
 * messages, saving selections and saving documents each set a 30-day expiry on the keys they
 * write.
 */
package com.jaltanex.api.aichat.service;

import com.jaltanex.api.aichat.domain.ChatMessage;
import com.jaltanex.api.aichat.domain.ChatRoom;
import com.jaltanex.api.aichat.domain.RecommendedCard;
import com.jaltanex.api.aichat.dto.CardContextItem;
import com.jaltanex.api.aichat.dto.LastSelectionRequest;
import com.jaltanex.api.aichat.dto.RagDocsRequest;
import com.jaltanex.api.util.redisrepo.RedisFramework;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class AiChatServiceImpl implements AiChatService {

    private static final Logger log = LoggerFactory.getLogger(AiChatServiceImpl.class);
    /**
     * Count of rooms at which createRoom starts evicting, and also the number of room ids
     * findRoomsByKey reads.
     */
    private static final int MAX_ROOMS = 10;
    /**
     * Number of newest messages appendMessageWithTrim keeps per room.
     */
    private static final int MAX_MESSAGES = 20;

    private final RedisFramework redisFramework;
    private final ObjectMapper objectMapper;

    /**
     * Eviction runs before the new id is added. A user with ten rooms loses only the lowest-scored
     * one (ten, then nine, then ten again with the new room). If the new id were added first, the
     * loop would pop down to nine and two old rooms would go.
     */
    @Override
    public ChatRoom createRoom(String userId, String title, String pdServiceId,
                               List<String> pdServiceVersionIds) {
        String roomListKey = String.format("ai:chat:rooms:default:%s", userId);
        deleteOldestRoomIfOverLimit(roomListKey);

        String roomId = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        ChatRoom room = buildChatRoom(roomId, userId, title, pdServiceId, pdServiceVersionIds, now);

        saveRoomInfo(room, now);
        registerRoomToList(room, roomListKey, now);
        return room;
    }

    private ChatRoom buildChatRoom(String roomId, String userId, String title,
                                   String pdServiceId, List<String> pdServiceVersionIds, long now) {
        // A null title is replaced by a fixed default, so the title field is always present in the
        // stored hash.
        return ChatRoom.builder()
                .roomId(roomId)
                .userId(userId)
                .title(title != null ? title : "새 대화")
                .createdAt(now)
                .updatedAt(now)
                .pdServiceId(pdServiceId)
                .pdServiceVersionIds(pdServiceVersionIds)
                .build();
    }

    /**
     * Every field is written as a string and read back by buildChatRoomFromMap through parseLong
     * and parseVersionIds. Version ids are joined with commas, so [a, b] is stored as "a,b". A
     * null pdServiceId and null or empty version ids are left out instead of being stored empty.
     */
    private void saveRoomInfo(ChatRoom room, long now) {
        String roomInfoKey = String.format("ai:chat:room:%s", room.getRoomId());
        Map<String, String> roomData = new HashMap<>();
        roomData.put("roomId", room.getRoomId());
        roomData.put("userId", room.getUserId());
        roomData.put("title", room.getTitle());
        roomData.put("createdAt", String.valueOf(now));
        roomData.put("updatedAt", String.valueOf(now));
        if (room.getPdServiceId() != null) {
            roomData.put("pdServiceId", room.getPdServiceId());
        }
        if (room.getPdServiceVersionIds() != null && !room.getPdServiceVersionIds().isEmpty()) {
            roomData.put("pdServiceVersionIds", String.join(",", room.getPdServiceVersionIds()));
        }
        redisFramework.hash().setAll(roomInfoKey, roomData);
        // The info hash and the room list have separate expiries, so the list can still hold ids
        // whose hash is gone. findRoomsByKey skips those ids.
        redisFramework.expire(roomInfoKey, 30, TimeUnit.DAYS);
    }

    private void registerRoomToList(ChatRoom room, String listKey, long now) {
        // The creation time is the first score. refreshRoomUpdatedAt later raises it on each new
        // or replaced message.
        redisFramework.zSet().add(listKey, room.getRoomId(), now);
        redisFramework.expire(listKey, 30, TimeUnit.DAYS);
        log.info("Created chat room: {} in list: {}", room.getRoomId(), listKey);
    }

    @Override
    public ChatMessage saveMessage(String roomId, String role, String content) {
        String messageId = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        ChatMessage message = buildMessage(messageId, roomId, role, content, now);

        // The message is appended even when the room hash has expired; only the updatedAt refresh
        // below depends on the hash.
        appendMessageWithTrim(String.format("ai:chat:messages:%s", roomId), message);

        // updatedAt 갱신
        String userId = (String) redisFramework.hash().get(
                String.format("ai:chat:room:%s", roomId), "userId");
        // When the room hash has no userId (expired), neither it nor the user's room list is touched.
        refreshRoomUpdatedAt(roomId, userId, now);
        return message;
    }

    private ChatMessage buildMessage(String messageId, String roomId, String role,
                                     String content, long now) {
        return ChatMessage.builder()
                .messageId(messageId)
                .roomId(roomId)
                .role(role)
                .content(content)
                .createdAt(now)
                .build();
    }

    @Override
    public void replaceLastAssistantMessage(String roomId, String content) {
        String messageListKey = String.format("ai:chat:messages:%s", roomId);

        // The whole list is read; trimming keeps it at no more than MAX_MESSAGES entries.
        List<Object> messages = redisFramework.list().getRange(messageListKey, 0, -1);
        if (messages == null || messages.isEmpty()) {
            // 메시지 없음 → 새로 추가
            saveMessage(roomId, "assistant", content);
            return;
        }

        // 뒤에서부터 마지막 assistant 메시지 찾기
        for (int i = messages.size() - 1; i >= 0; i--) {
            ChatMessage msg = (ChatMessage) messages.get(i);
            if ("assistant".equals(msg.getRole())) {
                // 마지막 assistant 메시지 교체
                long now = System.currentTimeMillis();
                // The original messageId is kept while content and createdAt take the new values,
                // so the entry keeps its identity at the same list position.
                ChatMessage updated = buildMessage(msg.getMessageId(), roomId, "assistant", content, now);
                // The write goes to index i of the list read above, and this path does not reset
                // the list's expiry.
                redisFramework.list().set(messageListKey, i, updated);

                String userId = (String) redisFramework.hash().get(
                        String.format("ai:chat:room:%s", roomId), "userId");
                refreshRoomUpdatedAt(roomId, userId, now);

                log.info("replaceLastAssistantMessage: roomId={}, index={}", roomId, i);
                return;
            }
        }

        // assistant 메시지 없음 → 새로 추가
        saveMessage(roomId, "assistant", content);
    }

    /**
     * addLast returns the new length. At 21 entries, trim(1, -1) keeps indexes 1 to 20, which are
     * the newest 20 messages. The expiry is reset on every append.
     */
    private void appendMessageWithTrim(String messageListKey, ChatMessage message) {
        Long size = redisFramework.list().addLast(messageListKey, message);
        redisFramework.expire(messageListKey, 30, TimeUnit.DAYS);
        if (size != null && size > MAX_MESSAGES) {
            redisFramework.list().trim(messageListKey, size - MAX_MESSAGES, -1);
        }
    }

    /**
     * Raising the sorted-set score moves the room to the front of findRoomByUserId and makes it
     * the last candidate for eviction. A room whose hash has expired (no userId) is left as it
     * is, so no partial hash without expiry is made.
     */
    private void refreshRoomUpdatedAt(String roomId, String userId, long now) {
        String roomInfoKey = String.format("ai:chat:room:%s", roomId);
        if (userId != null) {
            redisFramework.hash().set(roomInfoKey, "updatedAt", String.valueOf(now));
            redisFramework.zSet().add(String.format("ai:chat:rooms:default:%s", userId), roomId, now);
        }
    }

    @Override
    public List<ChatRoom> findRoomByUserId(String userId) {
        return findRoomsByKey(String.format("ai:chat:rooms:default:%s", userId));
    }

    @Override
    public boolean isRoomOwner(String userId, String roomId) {
        // A non-null score means the id is a member of the user's sorted set. Rooms removed by
        // eviction or deleteRoom, or a set that has expired, give false.
        return redisFramework.zSet().score(String.format("ai:chat:rooms:default:%s", userId), roomId) != null;
    }

    @Override
    public List<ChatMessage> findMessageByRoomId(String roomId) {
        String messageListKey = String.format("ai:chat:messages:%s", roomId);
        // Messages come back oldest first, because saveMessage appends at the tail.
        List<Object> messages = redisFramework.list().getRange(messageListKey, 0, -1);
        if (messages == null || messages.isEmpty()) {
            return Collections.emptyList();
        }
        List<ChatMessage> result = new ArrayList<>();
        for (Object obj : messages) {
            result.add((ChatMessage) obj);
        }
        return result;
    }

    @Override
    public void updateRoomPdService(String roomId, String pdServiceId, List<String> pdServiceVersionIds) {
        // The room's userId field is used as the test for whether its info hash still exists.
        String roomInfoKey = String.format("ai:chat:room:%s", roomId);
        // A room whose hash has expired is left as it is, as in refreshRoomUpdatedAt.
        if (redisFramework.hash().get(roomInfoKey, "userId") == null) {
            return;
        }
        // A null or blank id deletes the field, so buildChatRoomFromMap later reads pdServiceId as
        // null.
        if (pdServiceId != null && !pdServiceId.isBlank()) {
            redisFramework.hash().set(roomInfoKey, "pdServiceId", pdServiceId);
        } else {
            redisFramework.hash().delete(roomInfoKey, "pdServiceId");
        }
        // Version ids are stored comma-joined, as in saveRoomInfo; null or empty deletes the
        // field.
        if (pdServiceVersionIds != null && !pdServiceVersionIds.isEmpty()) {
            redisFramework.hash().set(roomInfoKey, "pdServiceVersionIds", String.join(",", pdServiceVersionIds));
        } else {
            redisFramework.hash().delete(roomInfoKey, "pdServiceVersionIds");
        }
        log.info("Updated room pdService: roomId={}, pdServiceId={}", roomId, pdServiceId);
    }

    @Override
    public void deleteRoom(String userId, String roomId) {
        // All three per-room keys are removed, then the id is removed from the given user's sorted
        // set.
        deleteRoomData(roomId);
        redisFramework.zSet().remove(String.format("ai:chat:rooms:default:%s", userId), roomId);
    }

    private void deleteRoomData(String roomId) {
        redisFramework.delete(List.of(
                String.format("ai:chat:messages:%s", roomId),
                String.format("ai:chat:room:%s", roomId),
                String.format("ai:chat:room-rag:%s", roomId)
        ));
    }

    @Override
    public void saveLastSelection(String userId, String pdServiceId, List<String> pdServiceVersionIds) {
        // A null or blank pdServiceId deletes the whole selection key, so findLastSelection then
        // returns an empty object.
        String key = String.format("ai:chat:last-selection:%s", userId);
        if (pdServiceId != null && !pdServiceId.isBlank()) {
            Map<String, String> data = new HashMap<>();
            data.put("pdServiceId", pdServiceId);
            if (pdServiceVersionIds != null && !pdServiceVersionIds.isEmpty()) {
                data.put("pdServiceVersionIds", String.join(",", pdServiceVersionIds));
            } else {
                // setAll only writes the fields it is given, so without this delete a version list
                // from an earlier save would survive next to the new pdServiceId.
                redisFramework.hash().delete(key, "pdServiceVersionIds");
            }
            redisFramework.hash().setAll(key, data);
            redisFramework.expire(key, 30, TimeUnit.DAYS);
        } else {
            redisFramework.delete(key);
        }
    }

    @Override
    public LastSelectionRequest findLastSelection(String userId) {
        String key = String.format("ai:chat:last-selection:%s", userId);
        Map<Object, Object> data = redisFramework.hash().getAll(key);
        if (data == null || data.isEmpty()) {
            // Nothing stored gives an empty object, not null.
            return new LastSelectionRequest();
        }
        return LastSelectionRequest.builder()
                .pdServiceId((String) data.get("pdServiceId"))
                .pdServiceVersionIds(parseVersionIds((String) data.get("pdServiceVersionIds")))
                .build();
    }

    @Override
    public void deleteLastSelection(String userId) {
        String key = String.format("ai:chat:last-selection:%s", userId);
        redisFramework.delete(key);
    }

    private List<ChatRoom> findRoomsByKey(String listKey) {
        // reverseRange(0, 9) returns up to ten ids, highest score first, so the most recently
        // active rooms come first.
        Set<Object> roomIds = redisFramework.zSet().reverseRange(listKey, 0, MAX_ROOMS - 1);
        if (roomIds == null || roomIds.isEmpty()) {
            return Collections.emptyList();
        }
        List<ChatRoom> rooms = new ArrayList<>();
        for (Object id : roomIds) {
            String roomId = (String) id;
            Map<Object, Object> data = redisFramework.hash().getAll(String.format("ai:chat:room:%s", roomId));
            // Ids whose info hash has expired or been deleted are skipped, so the list can be
            // shorter than the number of ids read.
            if (data != null && !data.isEmpty()) {
                rooms.add(buildChatRoomFromMap(data));
            }
        }
        return rooms;
    }

    private ChatRoom buildChatRoomFromMap(Map<Object, Object> data) {
        String rawVersionIds = (String) data.get("pdServiceVersionIds");
        return ChatRoom.builder()
                .roomId((String) data.get("roomId"))
                .userId((String) data.get("userId"))
                .title((String) data.get("title"))
                .createdAt(parseLong(data.get("createdAt")))
                .updatedAt(parseLong(data.get("updatedAt")))
                .pdServiceId((String) data.get("pdServiceId"))
                .pdServiceVersionIds(parseVersionIds(rawVersionIds))
                .build();
    }

    /**
     * A missing field reads as 0 instead of failing, so a room hash lacking createdAt or updatedAt
     * still builds.
     */
    private long parseLong(Object value) {
        if (value == null) {
            return 0L;
        }
        return Long.parseLong(value.toString());
    }

    /**
     * userId plays no part in the result: every user gets the same cards. Each stored value is
     * converted with the ObjectMapper instead of being cast.
     */
    @Override
    public List<CardContextItem> findCardContext(String userId) {
        Map<Object, Object> stored = redisFramework.hash().getAll("ai:chat:recommended-cards");
        if (stored == null || stored.isEmpty()) {
            return Collections.emptyList();
        }

        List<RecommendedCard> cards = new ArrayList<>();
        for (Object v : stored.values()) {
            cards.add(objectMapper.convertValue(v, RecommendedCard.class));
        }
        // Sorting by ascending sortOrder keeps the order the initializer and saveCard assign, for
        // example 1, 2, 3.
        cards.sort(Comparator.comparingInt(RecommendedCard::getSortOrder));

        List<CardContextItem> result = new ArrayList<>();
        for (RecommendedCard card : cards) {
            // Only the question text goes into each context item; cardId and sortOrder are
            // dropped.
            result.add(new CardContextItem(card.getQuestion()));
        }
        return result;
    }

    private String popOldestFromZSet(String listKey) {
        // popMin removes and returns the member with the lowest score, or null when the set is
        // empty.
        Object value = redisFramework.zSet().popMin(listKey);
        return value != null ? (String) value : null;
    }

    private void deleteOldestRoomIfOverLimit(String listKey) {
        long count = redisFramework.zSet().size(listKey);
        // The loop pops until the count falls below MAX_ROOMS; ten rooms need one pop and twelve
        // need three. It stops early if popMin returns null, for example when the set expires
        // during the loop.
        while (count >= MAX_ROOMS) {
            String oldId = popOldestFromZSet(listKey);
            if (oldId == null) {
                break;
            }
            // Only the per-room keys are deleted here, because popMin has already removed the id
            // from the sorted set.
            deleteRoomData(oldId);
            log.info("Deleted oldest room: {} from list: {}", oldId, listKey);
            count--;
        }
    }

    @Override
    public void saveRagDocs(String roomId, RagDocsRequest ragDocs) {
        String key = String.format("ai:chat:room-rag:%s", roomId);
        try {
            Map<String, String> data = new HashMap<>();
            // Null lists are stored as empty JSON arrays and a null keyword as an empty string, so
            // findRagDocs always finds these three fields after a save.
            data.put("wikiDocs", objectMapper.writeValueAsString(
                    ragDocs.getWikiDocs() != null ? ragDocs.getWikiDocs() : Collections.emptyList()));
            data.put("ragDocs", objectMapper.writeValueAsString(
                    ragDocs.getRagDocs() != null ? ragDocs.getRagDocs() : Collections.emptyList()));
            data.put("keyword", ragDocs.getKeyword() != null ? ragDocs.getKeyword() : "");
            // Null checked-index lists are left out of the write, and findRagDocs reads a missing
            // field back as null.
            if (ragDocs.getCheckedWikiIndexList() != null) {
                data.put("checkedWikiIndexList", objectMapper.writeValueAsString(ragDocs.getCheckedWikiIndexList()));
            }
            if (ragDocs.getCheckedRagIndexList() != null) {
                data.put("checkedRagIndexList", objectMapper.writeValueAsString(ragDocs.getCheckedRagIndexList()));
            }
            redisFramework.hash().setAll(key, data);
            redisFramework.expire(key, 30, TimeUnit.DAYS);
        } catch (Exception e) {
            // Failures are only logged; the caller gets no exception and no return value that
            // tells it the save failed.
            log.error("Failed to save rag docs for room: {}", roomId, e);
        }
    }

    @Override
    public RagDocsRequest findRagDocs(String roomId) {
        String key = String.format("ai:chat:room-rag:%s", roomId);
        Map<Object, Object> data = redisFramework.hash().getAll(key);
        // Returns null both when nothing is stored and, below, when any stored field fails to
        // parse.
        if (data == null || data.isEmpty()) {
            return null;
        }
        try {
            List<Object> wikiDocs = objectMapper.readValue(
                    (String) data.get("wikiDocs"), new TypeReference<List<Object>>() {});
            List<Object> ragDocs = objectMapper.readValue(
                    (String) data.get("ragDocs"), new TypeReference<List<Object>>() {});
            String keyword = (String) data.get("keyword");

            List<Integer> checkedWikiIndexList = null;
            List<Integer> checkedRagIndexList = null;
            String wikiIdx = (String) data.get("checkedWikiIndexList");
            String ragIdx = (String) data.get("checkedRagIndexList");
            // The index fields are parsed only when present, so their absence stays null instead
            // of becoming an empty list.
            if (wikiIdx != null) {
                checkedWikiIndexList = objectMapper.readValue(wikiIdx, new TypeReference<List<Integer>>() {});
            }
            if (ragIdx != null) {
                checkedRagIndexList = objectMapper.readValue(ragIdx, new TypeReference<List<Integer>>() {});
            }

            return RagDocsRequest.builder()
                    .wikiDocs(wikiDocs)
                    .ragDocs(ragDocs)
                    .keyword(keyword)
                    .checkedWikiIndexList(checkedWikiIndexList)
                    .checkedRagIndexList(checkedRagIndexList)
                    .build();
        } catch (Exception e) {
            log.error("Failed to find rag docs for room: {}", roomId, e);
            return null;
        }
    }

    @Override
    public void deleteRagDocs(String roomId) {
        redisFramework.delete(String.format("ai:chat:room-rag:%s", roomId));
    }

    /**
     * Null or empty input gives null, not an empty list. "a,b" gives [a, b] as a fixed-size list
     * from Arrays.asList.
     */
    private List<String> parseVersionIds(String raw) {
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        return Arrays.asList(raw.split(","));
    }
}
