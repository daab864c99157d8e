package com.jaltanex.egovframework.javaservice.aigenerate.l_query.controller;

import com.jaltanex.egovframework.javaservice.aigenerate.l_query.model.UserQueryDTO;
import com.jaltanex.egovframework.javaservice.aigenerate.l_query.service.UserQueryService;

import lombok.Getter;
import lombok.Setter;

import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * 사용자 질의 컨트롤러 공통 부모
 *
 * <p>{@link UserQueryService} 계약(스트림 · 단일 응답 · 스트림 중단)의 엔드포인트를
 * 하위 컨트롤러의 경로 아래에 제공한다. 하위 컨트롤러는 생성자에서 서비스를 넘긴다.
 * <ul>
 *   <li>POST {base}/stream               - RAG 응답 스트림 (SSE)</li>
 *   <li>POST {base}/generate             - RAG 단일 응답</li>
 *   <li>GET  {base}/stopStream?streamId= - 스트림 중단 (스트림을 등록한 ID: 채팅은 sessionId, 샘플 execute-stream 은 streamId)</li>
 * </ul>
 *
 * @param <S> 질의 서비스
 * @param <Q> 질의 DTO
 */
@Getter
@Setter
public abstract class UserQueryAbstractController<S extends UserQueryService<Q>, Q extends UserQueryDTO> {

    private S queryService;

    @PostMapping(value = "/stream", produces = MediaType.TEXT_EVENT_STREAM_VALUE)
    public Flux<String> stream(@RequestBody Q query) {
        return queryService.stream(query);
    }

    @PostMapping("/generate")
    public Mono<String> generate(@RequestBody Q query) {
        return queryService.generate(query);
    }

    @GetMapping("/stopStream")
    public String stopStream(@RequestParam("streamId") String streamId) {
        return queryService.stopStream(streamId);
    }
}
