/*
 * Serves GET /chat/status, a snapshot of the warm-up flags that OllamaWarmupRunner exposes through
 * static accessors, so a client can poll until both chat and embedding report true.
 */
package com.jaltanex.api.chat.controller;

import com.jaltanex.config.OllamaWarmupRunner;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.time.LocalDateTime;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "AiStatusController", description = "AI 모델 warm-up 상태 조회 컨트롤러")
@Slf4j
@RestController
@RequestMapping("/chat")
public class AiStatusController {

    @Operation(summary = "[Status] AI 모델 warm-up 상태 조회",
               description = "Chat / Embedding 모델의 초기 warm-up 완료 여부를 반환합니다. 한 번 true 가 된 후에는 갱신되지 않습니다.")
    @GetMapping("/status")
    public ResponseEntity<Map<String, Object>> status() {

        // Each flag is read only once, so the ready value below comes from the same two reads that
        // are returned beside it.
        boolean chat = OllamaWarmupRunner.isChatWarmedUp();
        boolean embedding = OllamaWarmupRunner.isEmbeddingWarmedUp();

        // Map.of keeps no fixed key order, so the JSON field order may vary; checkedAt is the
        // server's local time with no zone offset.
        return ResponseEntity.ok(Map.of(
                "chat", chat,
                "embedding", embedding,
                "ready", chat && embedding,
                "checkedAt", LocalDateTime.now().toString()
        ));
    }
}
