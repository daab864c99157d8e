package com.jaltanex.egovframework.javaservice.aigenerate.vl_airequest.service;

import com.jaltanex.egovframework.javaservice.aigenerate.v_prompt.model.PromptContextVO;
import com.jaltanex.egovframework.javaservice.aigenerate.vl_airequest.model.AiRequestResultVO;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * Two ways to call the model. One returns a single full answer. The other returns a text stream
 * that stopStream can end when given the same streamId.
 */
public interface AiRequestService {

    /**
     * AI 호출 (전체 응답)
     * @param context 프롬프트 컨텍스트 (v_prompt 결과)
     * @return AiRequestResultVO (context + answer)
     */
    Mono<AiRequestResultVO> request(PromptContextVO context);

    /**
     * AI 호출 (스트리밍 응답)
     * @param context   프롬프트 컨텍스트 (v_prompt 결과)
     * @param streamId  중단 제어용 ID
     * @return Flux<String> 스트리밍 텍스트
     */
    Flux<String> requestStream(PromptContextVO context, String streamId);

    /**
     * 스트리밍 중단
     * @param streamId 중단할 스트림 ID
     * @return 처리 결과 메시지
     */
    String stopStream(String streamId);
}
