package com.jaltanex.api.admin.document.parser.context;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.util.TokenBuffer;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Path;
import java.util.function.Consumer;

import lombok.extern.slf4j.Slf4j;

/**
 * Jackson JsonParser 래퍼 — JSON 스트리밍 진입점.
 * <p>
 * 설계 원칙:
 *   - 파서 인스턴스는 파일당 1개: 생성 시 열고 close() 시 닫음
 *   - 루트 객체의 자식 키(필드 이름)를 순서대로 순회
 *   - START_OBJECT 토큰까지 전진 후 현재 레벨만 처리
 *   - 자식 객체는 TokenBuffer로 복사 후 로컬 파서로 파싱+즉시 소비
 *   - 로컬 파싱 결과 트리는 로컬 스코프 내에만 존재
 * <p>
 * 리소스 관리:
 *   - TokenBuffer: ObjectMapper를 codec으로 사용, 사용 후 close
 *   - 로컬 JsonParser: try-with-resources로 즉시 close
 *   - 소비된 JsonNode: 스코프 종료와 함께 GC 대상
 */
@Slf4j
public class JsonStreamContext implements Closeable {

    private final JsonParser parser;
    private final ObjectMapper objectMapper;

    /** TokenBuffer 한계: 이 이상이면 분할 스트리밍 전환 */
    private static final int MAX_TOKENS = 50_000;

    private JsonStreamContext(JsonParser parser, ObjectMapper objectMapper) {
        this.parser = parser;
        this.objectMapper = objectMapper;
    }

    /**
     * The parser opens the file itself and close() releases it, so one instance reads one file
     * once, front to back.
     */
    public static JsonStreamContext open(Path path, ObjectMapper objectMapper) throws java.io.IOException {
        JsonParser p = objectMapper.getFactory().createParser(path.toFile());
        return new JsonStreamContext(p, objectMapper);
    }

    /**
     * 루트 객체 자식 키를 순차 순회.
     * 핸들러는 섹션 처리 완료 시 true, 미처리 시 false 반환.
     */
    public void forEachSection(SectionHandler handler) throws Exception {
        // Every callback shares this one parser. A handler that returns true must leave it on the
        // section's closing END_OBJECT, or the field names inside the section would be read here
        // as root keys.
        while (parser.nextToken() != null) {
            if (parser.currentToken() != JsonToken.FIELD_NAME) continue;

            String sectionName = parser.currentName();
            JsonToken next = parser.nextToken();

            if (next != JsonToken.START_OBJECT) {
                parser.skipChildren();
                continue;
            }

            // Returning false leaves the parser on the section's START_OBJECT, so skipChildren()
            // jumps to the matching END_OBJECT.
            if (!handler.handle(sectionName)) {
                parser.skipChildren();
            }
        }
    }

    /**
     * 현재 레벨 자식 객체를 순차 순회.
     * <p>
     * 호출 전 상태: 파서가 START_OBJECT 토큰 위에 있어야 함.
     * 각 자식 객체는 streamObject()로 처리.
     */
    public void streamChildren(Consumer<JsonNode> consumer) throws Exception {
        // Starts at 1 for the START_OBJECT the parser is already on. Reaching 0 means that
        // object's END_OBJECT is consumed and control returns to the caller.
        int depth = 1;

        while (parser.nextToken() != null) {
            JsonToken token = parser.currentToken();

            if (token == JsonToken.START_OBJECT) {
                depth++;
            } else if (token == JsonToken.END_OBJECT) {
                depth--;
                if (depth == 0) return;
                continue;
            }

            if (token != JsonToken.FIELD_NAME) continue;

            parser.nextToken();
            if (parser.currentToken() != JsonToken.START_OBJECT) {
                parser.skipChildren();
                continue;
            }

            // A child object does not change depth here, because streamObject() consumes it
            // through its own END_OBJECT.
            streamObject(consumer);
        }
    }

    // ─────────────────────────────────────────────
    // 자식 객체 스트리밍
    // ─────────────────────────────────────────────

    public void streamObject(Consumer<JsonNode> consumer) throws Exception {
        // The loop advances before copying, so the START_OBJECT under the parser is never copied
        // and is written by hand instead.
        TokenBuffer buf = new TokenBuffer(objectMapper, false);
        buf.writeStartObject();
        int tokenCount = 0;
        int depth = 1;  // streamObject 자체의 깊이

        while (parser.nextToken() != null) {
            JsonToken t = parser.currentToken();
            // Objects and arrays both change depth, matching how skipToDepth() counts.
            if (t == JsonToken.START_OBJECT || t == JsonToken.START_ARRAY) depth++;
            if (t == JsonToken.END_OBJECT || t == JsonToken.END_ARRAY) depth--;

            // Every copied token counts, closing ones included. The 50,001st token trips the limit
            // and is not copied.
            if (++tokenCount > MAX_TOKENS) {
                log.info("[StreamContext] 토큰 {}개 초과 → 분할 스트리밍 전환 (depth={})", MAX_TOKENS, depth);
                emitPartialBuffer(buf, consumer);
                // streamObject 자체 레벨(depth=1)까지 파서를 진행
                if (depth > 1) {
                    skipToDepth(depth, 1);
                }
                // 스트리밍 모드 전환: 현재 레벨의 나머지 자식들을 개별 처리
                streamRemainingChildren(consumer);
                return;
            }

            buf.copyCurrentEvent(parser);

            // This check comes after the copy so the closing END_OBJECT is in the buffer and
            // readTree sees a whole object.
            if (depth == 0) {
                emitFromBuffer(buf, consumer);
                return;
            }
        }

        // END_OBJECT를 만나기 전에 입력이 끝남 (비정상 종료)
        buf.close();
    }

    // ─────────────────────────────────────────────
    // Lifecycle
    // ─────────────────────────────────────────────

    @Override
    public void close() throws java.io.IOException {
        parser.close();
    }

    // ─────────────────────────────────────────────
    // Internal
    // ─────────────────────────────────────────────

    /**
     * TokenBuffer에서 로컬 파서를 열어 트리를 구축하고 consumer에게 전달.
     * 로컬 파서는 try-with-resources로 즉시 닫히며,
     * 소비 후 트리 노드는 로컬 변수 스코프 종료 시 GC 대상이 됨.
     */
    private void emitFromBuffer(TokenBuffer buf, Consumer<JsonNode> consumer) throws Exception {
        try (JsonParser bufParser = buf.asParser()) {
            JsonNode node = objectMapper.readTree(bufParser);
            // An empty object {} produces no call to the consumer.
            if (node != null && !node.isEmpty()) {
                consumer.accept(node);
            }
        }
        buf.close();
    }

    /**
     * 토큰 한도 초과 시 부분 트리를 구축하여 consumer에게 전달.
     * 스트리밍 전환 전 이미 읽은 토큰들을 복구.
     */
    private void emitPartialBuffer(TokenBuffer buf, Consumer<JsonNode> consumer) {
        try {
            // This closes only one open object. If the limit hit inside a nested object, the
            // buffer stays unbalanced, readTree may fail, and the catch below discards it.
            buf.writeEndObject();
            try (JsonParser bufParser = buf.asParser()) {
                JsonNode node = objectMapper.readTree(bufParser);
                // A partial object with fewer than two fields is dropped.
                if (node != null && !node.isEmpty() && node.size() >= 2) {
                    log.info("[StreamContext] 불완전 버퍼 emit: 필드 수={}", node.size());
                    consumer.accept(node);
                }
            }
            buf.close();
        } catch (Exception e) {
            // The failure is logged and swallowed so streaming goes on with the remaining
            // children.
            log.debug("[StreamContext] 불완전 버퍼 파싱 실패 (폐기): {}", e.getMessage());
            try { buf.close(); } catch (Exception ignored) {}
        }
    }

    /**
     * 파서를 지정 깊이까지 진행 (END_OBJECT/END_ARRAY를 소비).
     */
    private void skipToDepth(int currentDepth, int targetDepth) throws Exception {
        int d = currentDepth;
        // Stops at end of input as well as at the target depth. Here arrays are counted along with
        // objects.
        while (d > targetDepth && parser.nextToken() != null) {
            if (parser.currentToken() == JsonToken.START_OBJECT || parser.currentToken() == JsonToken.START_ARRAY) d++;
            else if (parser.currentToken() == JsonToken.END_OBJECT || parser.currentToken() == JsonToken.END_ARRAY) d--;
        }
    }

    /**
     * 스트리밍 모드 전환 후 같은 레벨의 나머지 자식 객체들을 순차 처리.
     */
    private void streamRemainingChildren(Consumer<JsonNode> consumer) throws Exception {
        // Runs at the level of the object that overflowed. Its first END_OBJECT is that object's
        // end, so returning there leaves the parser where streamObject() would have left it.
        while (parser.nextToken() != null) {
            if (parser.currentToken() == JsonToken.END_OBJECT) return;
            // Scalar and array fields after the split are passed over. Each object-valued field goes
            // through streamObject() on its own and may split again.
            if (parser.currentToken() == JsonToken.FIELD_NAME) {
                parser.nextToken();
                if (parser.currentToken() == JsonToken.START_OBJECT) {
                    streamObject(consumer);  // 재귀: 자식 하나씩 소비
                } else {
                    parser.skipChildren();
                }
            }
        }
    }

    // ─────────────────────────────────────────────
    // Functional Interface
    // ─────────────────────────────────────────────

    @FunctionalInterface
    public interface SectionHandler {
        /** @return true = 섹션 처리됨, false = 건너뜀 */
        boolean handle(String sectionName) throws Exception;
    }
}
