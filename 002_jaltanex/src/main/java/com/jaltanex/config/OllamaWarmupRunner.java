/*
 * Sends one throwaway "ping" to the chat model and then to the embedding model once the bean is
 * built, on a background thread so that startup is not held up. Each success sets its static
 * volatile flag, which other code can poll through the static getters. A failure is only logged
 * and leaves its flag false, and a failed chat call does not skip the embedding call.
 */
package com.jaltanex.config;

import jakarta.annotation.PostConstruct;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.ai.chat.client.ChatClient;
import org.springframework.ai.chat.model.ChatModel;
import org.springframework.ai.embedding.EmbeddingModel;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
public class OllamaWarmupRunner {

    private final ChatModel chatModel;
    private final EmbeddingModel embeddingModel;

    private static volatile boolean chatWarmedUp = false;
    private static volatile boolean embeddingWarmedUp = false;

    public static boolean isChatWarmedUp() {
        return chatWarmedUp;
    }

    public static boolean isEmbeddingWarmedUp() {
        return embeddingWarmedUp;
    }

    /**
     * 워밍업 쿼리 문구
     * */
    private static final String WARMUP_PROMPT = "ping";

    @PostConstruct
    public void init() {
        Thread warmupThread = new Thread(this::warmup, "ollama-warmup");
        // As a daemon, this thread cannot keep the JVM running on shutdown if a model call hangs.
        warmupThread.setDaemon(true);
        warmupThread.start();
    }

    private void warmup() {
        try {
            ChatClient.builder(chatModel).build()
                    .prompt()
                    .user(WARMUP_PROMPT)
                    .call()
                    .content();
            // This is set only after content() returns, so the flag means a full round trip
            // succeeded.
            chatWarmedUp = true;
        } catch (Exception e) {
            log.warn("[OllamaWarmupRunner :: warmup] :: Chat 모델 warm-up 실패 | error={}", e.getMessage());
        }

        try {
            embeddingModel.embed(WARMUP_PROMPT);
            embeddingWarmedUp = true;
        } catch (Exception e) {
            log.warn("[OllamaWarmupRunner :: warmup] :: Embedding 모델 warm-up 실패 | error={}", e.getMessage());
        }

        log.info("[OllamaWarmupRunner :: warmup] :: warm-up 완료 | chat={}, embedding={}", chatWarmedUp, embeddingWarmedUp);
    }
}
