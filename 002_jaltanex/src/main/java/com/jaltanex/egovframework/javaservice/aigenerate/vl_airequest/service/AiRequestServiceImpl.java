/*
 * Assembles a plain-text prompt from a prompt context (query, RAG passages, keywords, search
 * documents and fixed answering instructions) and sends it to a Spring AI ChatModel, either as one
 * blocking call wrapped in a Mono or as a Flux of streamed text chunks. Streams can be stopped by
 * id through a shared concurrent map. requestStream puts an AtomicBoolean into the map on
 * subscription, and stopStream sets it. The stream ends once the flag is seen, and the entry is
 * removed on completion, error or cancel.
 */
package com.jaltanex.egovframework.javaservice.aigenerate.vl_airequest.service;

import com.jaltanex.egovframework.javaservice.aigenerate.ll_rag.model.RagResultVO;
import com.jaltanex.egovframework.javaservice.aigenerate.lv_searchengine.model.SearchEngineDocumentVO;
import com.jaltanex.egovframework.javaservice.aigenerate.v_prompt.model.PromptContextVO;
import com.jaltanex.egovframework.javaservice.aigenerate.vl_airequest.model.AiRequestResultVO;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.ai.chat.client.ChatClient;
import org.springframework.ai.chat.model.ChatModel;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;

@Slf4j
@Service
@RequiredArgsConstructor
public class AiRequestServiceImpl implements AiRequestService {

    /**
     * Injected through the generated constructor; each request wraps it in a fresh ChatClient.
     */
    private final ChatModel chatModel;

    /**
     * 스트리밍 중단 제어
     * streamId → true 이면 중단
     */
    private final ConcurrentHashMap<String, AtomicBoolean> streamStatus = new ConcurrentHashMap<>();

    /**
     * AI 호출 (전체 응답)
     * 블로킹 호출은 boundedElastic 스케줄러에서 수행한다.
     */
    @Override
    public Mono<AiRequestResultVO> request(PromptContextVO context) {
        log.info("AiRequestServiceImpl :: request | queryText={}", context.getQueryText());

        // Nothing runs until subscription, and each subscription repeats the model call; an
        // exception from the model reaches the subscriber as an error signal.
        return Mono.fromCallable(() -> {
            String prompt = buildPrompt(context);

            String answer = ChatClient.builder(chatModel)
                    .build()
                    .prompt()
                    .user(prompt)
                    .call()
                    .content();

            log.info("AiRequestServiceImpl :: request 완료 | queryText={}", context.getQueryText());

            return AiRequestResultVO.builder()
                    .context(context)
                    .answer(answer)
                    .build();
        }).subscribeOn(Schedulers.boundedElastic());
    }

    /**
     * AI 호출 (스트리밍 응답)
     */
    @Override
    public Flux<String> requestStream(PromptContextVO context, String streamId) {
        log.info("AiRequestServiceImpl :: requestStream | queryText={}, streamId={}",
                context.getQueryText(), streamId);

        // The prompt is built when requestStream is called; the stop flag is registered on
        // subscription. A second subscription with the same streamId replaces the flag, so
        // stopStream then reaches only the newest stream.
        String prompt = buildPrompt(context);

        // takeUntil tests the flag after each chunk is emitted, so the chunk received when the
        // flag is already true is still delivered, and the stream then completes. An id with no
        // entry falls back to a new false flag, so that stream never stops early.
        return ChatClient.builder(chatModel)
                .build()
                .prompt()
                .user(prompt)
                .stream()
                .content()
                // streamId 등록
                .doOnSubscribe(s -> streamStatus.put(streamId, new AtomicBoolean(false)))
                .takeUntil(chunk ->
                        streamStatus.getOrDefault(streamId, new AtomicBoolean(false)).get()
                )
                .doOnComplete(() -> {
                    log.info("AiRequestServiceImpl :: requestStream 완료 | streamId={}", streamId);
                    // Removal is by key, so it drops whatever flag is currently mapped to
                    // streamId, including one registered by a newer subscription with the same id.
                    streamStatus.remove(streamId);
                })
                .doOnError(e -> {
                    log.error("AiRequestServiceImpl :: requestStream 오류 | streamId={} | error={}",
                            streamId, e.getMessage(), e);
                    streamStatus.remove(streamId);
                })
                .doOnCancel(() -> streamStatus.remove(streamId));
    }

    /**
     * 스트리밍 중단
     */
    @Override
    public String stopStream(String streamId) {
        AtomicBoolean flag = streamStatus.get(streamId);
        // A null flag means no subscribed stream is registered under this id, either because it
        // never started or because it already ended. Both outcomes return a message string instead
        // of throwing.
        if (flag != null) {
            // The stop is not immediate: it takes effect when the stream's next chunk is checked.
            flag.set(true);
            log.info("AiRequestServiceImpl :: stopStream | streamId={} 중단", streamId);
            return "스트림 " + streamId + " 중단 완료";
        }

        log.warn("AiRequestServiceImpl :: stopStream | streamId={} 없음", streamId);
        return "해당 streamId 를 찾을 수 없습니다: " + streamId;
    }

    /* ── 내부 유틸 ──────────────────────────────────────────────────────────── */

    /**
     * PromptContextVO → AI 프롬프트 문자열 조립
     */
    private String buildPrompt(PromptContextVO context) {
        // A section is appended only when its list is non-null and non-empty. For example,
        // queryText "A", keywords ["x","y"] and no documents give the query block, then "[핵심
        // 키워드]\nx, y\n\n", then the instruction block.
        StringBuilder sb = new StringBuilder();

        sb.append("[사용자 질의]\n")
          .append(context.getQueryText())
          .append("\n\n");

        // RAG 결과
        List<RagResultVO> ragResults = context.getRagResults();
        if (ragResults != null && !ragResults.isEmpty()) {
            // The header is written even if every entry is later filtered out for blank content.
            sb.append("[RAG 유사 문서]\n");
            ragResults.stream()
                      .filter(r -> r.getContent() != null && !r.getContent().isBlank())
                      .forEach(r -> sb.append("- ").append(r.getContent().trim()).append("\n"));
            sb.append("\n");
        }

        // 키워드
        List<String> keywords = context.getKeywords();
        if (keywords != null && !keywords.isEmpty()) {
            sb.append("[핵심 키워드]\n")
              .append(String.join(", ", keywords))
              .append("\n\n");
        }

        // 검색 문서
        List<SearchEngineDocumentVO> searchDocs = context.getSearchDocuments();
        if (searchDocs != null && !searchDocs.isEmpty()) {
            sb.append("[검색 문서]\n");
            // Documents with blank content are dropped even when they have a title; the title line
            // is added only if the title is non-blank.
            searchDocs.stream()
                      .filter(d -> d.getContent() != null && !d.getContent().isBlank())
                      .forEach(d -> {
                          if (d.getTitle() != null && !d.getTitle().isBlank()) {
                              sb.append("▶ ").append(d.getTitle().trim()).append("\n");
                          }
                          sb.append(d.getContent().trim()).append("\n\n");
                      });
        }

        // 답변 지시
        sb.append("[답변 지시]\n")
          .append("위 사용자 질의와 제공된 문서를 바탕으로 정확하고 간결하게 답변하세요.\n")
          .append("- 제공된 정보에 근거하여 답변하세요.\n")
          .append("- 관련 정보가 없으면 '관련 정보를 찾을 수 없습니다'라고 답변하세요.\n")
          .append("- 한국어로 답변하세요.");

        String prompt = sb.toString();
        // Only the prompt length is logged, not its text.
        log.debug("AiRequestServiceImpl :: buildPrompt 완료 | length={}", prompt.length());
        return prompt;
    }
}
