package com.jaltanex.egovframework.javaservice.aigenerate.l_query.service;

import com.jaltanex.egovframework.javaservice.aigenerate.l_query.model.UserQueryDTO;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * 사용자 요청 문자열 서비스 인터페이스
 *
 * <p>사용자가 던진 문자열을 입력받아 RAG(Retrieval-Augmented Generation) 파이프라인을 통해
 * LLM 응답을 생성하거나 스트림으로 반환하는 서비스 계약입니다.
 *
 * <p>처리 흐름:
 * <pre>
 * [사용자 문자열]
 *     ↓
 * UserQueryService
 *     ↓
 * 벡터 스토어 유사도 검색 (VectorStore)
 *     ↓
 * 관련 문서 컨텍스트 보강 (RetrievalAugmentationAdvisor)
 *     ↓
 * ChatModel (LLM)
 *     ↓
 * 응답 문자열 반환
 * </pre>
 *
 * @param <Q> 사용자 요청을 담을 {@link UserQueryDTO} 하위 타입
 */
public interface UserQueryService<Q extends UserQueryDTO> {

    // ──────────────────────────────────────────────────────────────────────
    // 스트림 방식
    // ──────────────────────────────────────────────────────────────────────

    /**
     * 사용자 요청 문자열을 스트림 방식으로 처리
     *
     * <p>RAG 파이프라인을 통해 관련 문서를 검색한 뒤
     * {@link org.springframework.ai.chat.client.ChatClient} 로 LLM 응답을 토큰 단위 스트림으로 반환합니다.
     *
     * <p>스트림 중단이 필요한 경우 {@link #stopStream(String)} 을 호출합니다.
     *
     * @param query 사용자 요청 DTO (session_id, queryText 필수)
     * @return LLM 응답 스트림 {@link Flux}
     */
    Flux<String> stream(Q query);

    // ──────────────────────────────────────────────────────────────────────
    // 단일 응답 방식
    // ──────────────────────────────────────────────────────────────────────

    /**
     * 사용자 요청 문자열을 단일 응답으로 처리
     *
     * <p>RAG 파이프라인을 통해 관련 문서를 검색한 뒤 LLM 응답 전체를 완성된 문자열로 반환합니다.
     * 응답이 완료될 때까지 블로킹 없이 {@link Mono} 를 반환합니다.
     *
     * @param query 사용자 요청 DTO (session_id, queryText 필수)
     * @return LLM 응답 문자열을 담은 {@link Mono}
     */
    Mono<String> generate(Q query);

    // ──────────────────────────────────────────────────────────────────────
    // 스트림 중단
    // ──────────────────────────────────────────────────────────────────────

    /**
     * 진행 중인 스트림 응답 요청 중단
     *
     * <p>{@link #stream(UserQueryDTO)} 로 시작된 스트림을 중간에 종료합니다.
     *
     * @param sessionId 중단할 스트림의 세션 ID
     * @return 중단 결과 메시지
     */
    String stopStream(String sessionId);
}
