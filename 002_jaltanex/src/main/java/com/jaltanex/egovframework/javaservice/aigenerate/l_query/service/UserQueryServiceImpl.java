package com.jaltanex.egovframework.javaservice.aigenerate.l_query.service;

import com.jaltanex.egovframework.javaservice.aigenerate.l_query.model.UserQueryDTO;
import com.jaltanex.egovframework.javaservice.aigenerate.ll_rag.service.RagService;
import com.jaltanex.egovframework.javaservice.aigenerate.v_prompt.model.PromptContextVO;
import com.jaltanex.egovframework.javaservice.aigenerate.v_prompt.service.PromptContextService;
import com.jaltanex.egovframework.javaservice.aigenerate.vl_airequest.model.AiRequestResultVO;
import com.jaltanex.egovframework.javaservice.aigenerate.vl_airequest.service.AiRequestService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;

/**
 * 사용자 요청 문자열 서비스 구현체
 *
 * <p>{@link RagService} 의 RAG 파이프라인 메서드에 세션 ID를 연결하여
 * 사용자 요청 문자열을 스트림 또는 단일 응답으로 처리합니다.
 *
 * <p>벡터 스토어 검색 파라미터:
 * <ul>
 *   <li>{@code DEFAULT_TOP_K = 2}  : 유사도 상위 2개 문서 검색</li>
 *   <li>{@code DEFAULT_THRESHOLD = 0.7} : 유사도 임계값 (0.7 이상)</li>
 * </ul>
 *
 * @see UserQueryService
 * @see RagService
 * @see UserQueryDTO
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class UserQueryServiceImpl implements UserQueryService<UserQueryDTO> {

    private final RagService         ragService;
    private final PromptContextService promptContextService;
    private final AiRequestService   aiRequestService;

    /** 기본 검색 결과 수 */
    private static final int    DEFAULT_TOP_K      = 2;

    /** 기본 유사도 임계값 */
    private static final double DEFAULT_THRESHOLD   = 0.7;

    /** buildContext / execute 기본 keyword 추출 수 */
    private static final int    DEFAULT_KEYWORD_CNT = 3;

    // ──────────────────────────────────────────────────────────────────────
    // RAG 스트림 / 단일 응답 / 중단
    // ──────────────────────────────────────────────────────────────────────

    @Override
    public Flux<String> stream(UserQueryDTO query) {
        log.info("UserQueryServiceImpl :: stream | sessionId={}, queryText={}",
                query.getSessionId(), query.getQueryText());
        // The session ID doubles as the stream ID, so stopStream(sessionId) finds the flag this
        // call registers. Two streams opened with the same session ID share one flag: a stop ends
        // both, and whichever finishes first removes it.
        return ragService.ragStream(query, query.getSessionId(), DEFAULT_TOP_K, DEFAULT_THRESHOLD);
    }

    @Override
    public Mono<String> generate(UserQueryDTO query) {
        log.info("UserQueryServiceImpl :: generate | sessionId={}, queryText={}",
                query.getSessionId(), query.getQueryText());
        // No session ID reaches the single-response path, so stopStream cannot end it.
        return ragService.ragGenerate(query, DEFAULT_TOP_K, DEFAULT_THRESHOLD);
    }

    @Override
    public String stopStream(String sessionId) {
        log.info("UserQueryServiceImpl :: stopStream | sessionId={}", sessionId);
        // Both services are told to stop, but the returned message comes only from the RAG side;
        // any result from the AI request service is dropped.
        aiRequestService.stopStream(sessionId);
        return ragService.stopStream(sessionId);
    }

    // ──────────────────────────────────────────────────────────────────────
    // 프롬프트 컨텍스트 생성 / AI 요청
    // ──────────────────────────────────────────────────────────────────────

    /**
     * 사용자 쿼리로 프롬프트 컨텍스트를 생성한다. (keyword 추출 수: 기본 3)
     *
     * @param query 사용자 요청 DTO (queryText 필수)
     * @return 조립된 {@link PromptContextVO} Mono
     */
    public Mono<PromptContextVO> buildContext(UserQueryDTO query) {
        return buildContext(query, DEFAULT_KEYWORD_CNT);
    }

    /**
     * 사용자 쿼리로 프롬프트 컨텍스트를 생성한다. (keyword 추출 수 지정)
     *
     * @param query    사용자 요청 DTO
     * @param maxWords 추출할 최대 키워드 수
     * @return 조립된 {@link PromptContextVO} Mono
     */
    public Mono<PromptContextVO> buildContext(UserQueryDTO query, int maxWords) {
        log.info("UserQueryServiceImpl :: buildContext | sessionId={}, keywordCount={}",
                query.getSessionId(), maxWords);
        // fromCallable defers build until subscription, and subscribeOn runs it on the bounded
        // elastic pool, off the caller's thread. Each subscription rebuilds the context, and a
        // null result completes the Mono empty.
        return Mono.fromCallable(() ->
                        promptContextService.build(query.getQueryText(), maxWords))
                .subscribeOn(Schedulers.boundedElastic());
    }

    /**
     * 사용자 쿼리 컨텍스트를 생성한 뒤 AI 서버에 단일 응답 요청을 보낸다. (keyword 추출 수: 기본 3)
     *
     * @param query 사용자 요청 DTO (queryText, sessionId 필수)
     * @return LLM 응답 결과 VO Mono
     */
    public Mono<AiRequestResultVO> execute(UserQueryDTO query) {
        return execute(query, DEFAULT_KEYWORD_CNT);
    }

    /**
     * 사용자 쿼리 컨텍스트를 생성한 뒤 AI 서버에 단일 응답 요청을 보낸다. (keyword 추출 수 지정)
     *
     * @param query    사용자 요청 DTO
     * @param maxWords 추출할 최대 키워드 수
     * @return LLM 응답 결과 VO Mono
     */
    public Mono<AiRequestResultVO> execute(UserQueryDTO query, int maxWords) {
        log.info("UserQueryServiceImpl :: execute | sessionId={}, queryText={}, keywordCount={}",
                query.getSessionId(), query.getQueryText(), maxWords);
        // The request is sent only after a context is emitted; an empty context Mono means no
        // request and an empty result.
        return buildContext(query, maxWords)
                .flatMap(aiRequestService::request);
    }

    /**
     * 사용자 쿼리 컨텍스트를 생성한 뒤 스트리밍 AI 요청을 보낸다. (keyword 추출 수: 기본 3)
     *
     * @param query    사용자 요청 DTO
     * @param streamId 스트림 식별자
     * @return 토큰 단위 Flux
     */
    public Flux<String> executeStream(UserQueryDTO query, String streamId) {
        return executeStream(query, streamId, DEFAULT_KEYWORD_CNT);
    }

    /**
     * 사용자 쿼리 컨텍스트를 생성한 뒤 스트리밍 AI 요청을 보낸다. (keyword 추출 수 지정)
     *
     * @param query    사용자 요청 DTO
     * @param streamId 스트림 식별자
     * @param maxWords 추출할 최대 키워드 수
     * @return 토큰 단위 Flux
     */
    public Flux<String> executeStream(UserQueryDTO query, String streamId, int maxWords) {
        log.info("UserQueryServiceImpl :: executeStream | sessionId={}, queryText={}, keywordCount={}",
                query.getSessionId(), query.getQueryText(), maxWords);
        // Same order as execute: with no context there is no stream, so the Flux completes with no
        // tokens.
        return buildContext(query, maxWords)
                .flatMapMany(context -> aiRequestService.requestStream(context, streamId));
    }
}
