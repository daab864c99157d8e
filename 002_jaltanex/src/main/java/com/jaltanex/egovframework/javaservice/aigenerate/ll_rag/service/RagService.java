package com.jaltanex.egovframework.javaservice.aigenerate.ll_rag.service;

import com.jaltanex.egovframework.javaservice.aigenerate.l_query.model.UserQueryDTO;
import com.jaltanex.egovframework.javaservice.aigenerate.ll_rag.model.RagResultVO;

import java.util.List;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * RAG(Retrieval-Augmented Generation) 서비스 인터페이스
 *
 * <p>벡터 스토어 검색(Retrieval)과 LLM 생성(Generation)을 결합한
 * RAG 파이프라인 계약을 정의합니다.
 *
 * <p>처리 흐름:
 * <pre>
 * [사용자 쿼리]
 *     ↓
 * search() — 벡터 유사도 검색 (VectorStore)
 *     ↓
 * 관련 문서 컨텍스트 추출
 *     ↓
 * ragStream() / ragGenerate() — ChatClient + 컨텍스트 주입 → LLM 응답
 * </pre>
 *
 * @see RagServiceImpl
 * @see UserQueryDTO
 * @see RagResultVO
 */
public interface RagService {

    /**
     * 벡터 스토어에서 유사도 검색을 수행한다.
     *
     * @param query      사용자 요청 DTO (queryText 필수)
     * @param topK       반환할 최대 결과 수
     * @param threshold  유사도 임계값 (0.0 ~ 1.0, 이 값 이상의 문서만 반환)
     * @return 검색 결과 목록
     */
    List<RagResultVO> search(UserQueryDTO query, int topK, double threshold);

    /**
     * RAG 기반 스트림 응답을 생성한다.
     *
     * <p>벡터 검색 결과를 컨텍스트로 주입한 뒤
     * {@link org.springframework.ai.chat.client.ChatClient} 에 스트림 방식으로 요청합니다.
     * 응답은 토큰 단위로 {@link Flux} 에 방출됩니다.
     *
     * <p>스트림 중단이 필요한 경우 {@link #stopStream(String)} 을 호출합니다.
     *
     * @param query      사용자 요청 DTO (queryText 필수)
     * @param streamId   중단 제어를 위한 스트림 식별자
     * @param topK       컨텍스트로 사용할 최대 검색 결과 수
     * @param threshold  유사도 임계값 (0.0 ~ 1.0)
     * @return LLM 응답 스트림 {@link Flux}
     */
    Flux<String> ragStream(UserQueryDTO query, String streamId, int topK, double threshold);

    /**
     * RAG 기반 단일 응답을 생성한다.
     *
     * <p>벡터 검색 결과를 컨텍스트로 주입한 뒤
     * {@link org.springframework.ai.chat.client.ChatClient} 에 요청하고 응답 전체를 반환합니다.
     *
     * @param query      사용자 요청 DTO (queryText 필수)
     * @param topK       컨텍스트로 사용할 최대 검색 결과 수
     * @param threshold  유사도 임계값 (0.0 ~ 1.0)
     * @return LLM 응답 문자열을 담은 {@link Mono}
     */
    Mono<String> ragGenerate(UserQueryDTO query, int topK, double threshold);

    /**
     * 진행 중인 스트림 응답 요청을 중단한다.
     *
     * @param streamId 중단할 스트림 식별자
     * @return 중단 결과 메시지
     */
    String stopStream(String streamId);
}
