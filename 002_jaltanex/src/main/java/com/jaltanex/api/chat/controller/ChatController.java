/*
 * Exposes two POST endpoints under /chat that pass a ChatDTO request to ChatServiceImpl, which is
 * injected once and then reached through the inherited query-service accessors. The context
 * endpoint returns the assembled PromptContextVO as a single Mono response and never calls the
 * LLM. The execute-stream endpoint validates the request first, then relays the service's Flux to
 * the client as a server-sent event stream.
 */
package com.jaltanex.api.chat.controller;

import com.jaltanex.api.chat.model.dto.ChatDTO;
import com.jaltanex.api.chat.service.ChatServiceImpl;
import com.jaltanex.egovframework.javaservice.aigenerate.l_query.controller.UserQueryAbstractController;
import com.jaltanex.egovframework.javaservice.aigenerate.v_prompt.model.PromptContextVO;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * =====================================================================
 * 📌 ChatController
 * =====================================================================
 *
 * - Chat 파이프라인 진입을 담당하는 Controller
 *
 * - RAG / Keyword / SearchEngine / LLM(Chat)
 *
 * 전체 파이프라인을 제어하는 역할만 수행한다.
 *
 * =====================================================================
 */
@Tag(name = "ChatController", description = "Chat AI 파이프라인 컨트롤러")
@Slf4j
@RestController
@RequestMapping("/chat")
public class ChatController extends UserQueryAbstractController<ChatServiceImpl, ChatDTO> {

    /**
     * Constructor injection hands the service to the inherited setter, and both endpoints reach it
     * afterwards only through getQueryService().
     */
    @Autowired
    public ChatController(ChatServiceImpl service) {
        setQueryService(service);
    }

    /**
     * =========================================================
     * 1️⃣ 파이프라인 전체 Context 생성
     * =========================================================
     * - RAG 검색
     * - 키워드 추출
     * - SearchEngine 조회
     * ※ Chat(LLM) 호출 없음
     * =========================================================
     */
    @Operation(summary = "[Context] 파이프라인 컨텍스트 조회",
               description = "RAG · Keyword · SearchEngine 결과를 조합한 컨텍스트를 반환합니다. LLM 호출 없음.")
    @PostMapping("/context")
    public Mono<ResponseEntity<PromptContextVO>> context(
            @RequestBody ChatDTO query) {

        // The service's Mono is mapped to a 200 response; unlike executeStream, no isValid check
        // runs before the service call here.
        return getQueryService()
                .buildContext(query)
                .map(ResponseEntity::ok);
    }

    /**
     * =========================================================
     * 2️⃣ 파이프라인 전체 스트리밍 실행
     * =========================================================
     * - RAG
     * - Keyword
     * - SearchEngine
     * - LLM Chat 응답 스트리밍
     * =========================================================
     */
    @Operation(summary = "[Execute] 전체 파이프라인 스트리밍",
               description = "RAG → Keyword 추출 → SearchEngine → LLM 응답을 스트리밍으로 반환합니다.")
    @PostMapping(value = "/execute-stream", produces = MediaType.TEXT_EVENT_STREAM_VALUE)
    public Flux<String> executeStream(@RequestBody ChatDTO query) {
        // Logging happens before validation, so a rejected request still leaves a log line with
        // its session id.
        log.info("ChatController :: executeStream | sessionId={}", query.getSessionId());

        // Returning Flux.error instead of throwing keeps the failure inside the reactive stream,
        // so the subscriber receives it as an error signal and the service is never called.
        if (!query.isValid()) {
            return Flux.error(new IllegalArgumentException("queryText 가 비어 있습니다."));
        }

        // Each String the service emits is written to the client as one event of the
        // text/event-stream response.
        return getQueryService().executeStream(query);
    }

}
