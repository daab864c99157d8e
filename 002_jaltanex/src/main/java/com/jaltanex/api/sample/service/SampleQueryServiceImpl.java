/*
 * Adapts sample queries that carry an optional keyword count onto a shared query service. The
 * three interface methods pass straight through, while the pipeline methods first resolve the
 * keyword count and then call the shared service with it. The two save methods reuse execute, so a
 * save runs the whole pipeline once and hands the single result to the response service for file
 * conversion. No mutable state is kept: both collaborators are injected through the constructor
 * and the default count is a constant.
 */
package com.jaltanex.api.sample.service;

import com.jaltanex.api.sample.model.SampleQueryDTO;
import com.jaltanex.egovframework.javaservice.aigenerate.l_query.service.UserQueryService;
import com.jaltanex.egovframework.javaservice.aigenerate.l_query.service.UserQueryServiceImpl;
import com.jaltanex.egovframework.javaservice.aigenerate.v_prompt.model.PromptContextVO;
import com.jaltanex.egovframework.javaservice.aigenerate.vl_airequest.model.AiRequestResultVO;
import com.jaltanex.egovframework.javaservice.aigenerate.vll_airesponse.model.AiResponseRequestVO;
import com.jaltanex.egovframework.javaservice.aigenerate.vll_airesponse.model.AiResponseResultVO;
import com.jaltanex.egovframework.javaservice.aigenerate.vll_airesponse.model.OutputType;
import com.jaltanex.egovframework.javaservice.aigenerate.vll_airesponse.service.AiResponseService;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * 샘플용 AI 파이프라인 서비스 구현체.
 *
 * <p>
 * {@link UserQueryService} 인터페이스를 구현하며,
 * 실제 처리는 {@link UserQueryServiceImpl}에 위임합니다.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class SampleQueryServiceImpl implements UserQueryService<SampleQueryDTO> {

    /**
     * Shared pipeline implementation that every query method in this class delegates to.
     */
    private final UserQueryServiceImpl userQueryServiceImpl;
    /**
     * Used only by the save methods, to turn a finished pipeline result into one or more output
     * files.
     */
    private final AiResponseService aiResponseService;

    /** 키워드 추출 기본 개수 */
    private static final int DEFAULT_KEYWORD_COUNT = 3;

    // ══════════════════════════════════════════════════════════════════════════
    // UserQueryService 구현
    // ══════════════════════════════════════════════════════════════════════════

    @Override
    public Flux<String> stream(SampleQueryDTO query) {
        log.info("SampleQueryServiceImpl :: stream | sessionId={}", query.getSessionId());
        // The query is passed on as is; no keyword count is resolved on this path.
        return userQueryServiceImpl.stream(query);
    }

    @Override
    public Mono<String> generate(SampleQueryDTO query) {
        log.info("SampleQueryServiceImpl :: generate | sessionId={}", query.getSessionId());
        return userQueryServiceImpl.generate(query);
    }

    @Override
    public String stopStream(String sessionId) {
        log.info("SampleQueryServiceImpl :: stopStream | sessionId={}", sessionId);
        // Returns whatever the shared service reports for that session id, without changing it.
        return userQueryServiceImpl.stopStream(sessionId);
    }

    // ══════════════════════════════════════════════════════════════════════════
    // 전체 파이프라인 (RAG + Keyword + Search + LLM)
    // ══════════════════════════════════════════════════════════════════════════

    /**
     * 전체 파이프라인 실행 후 단건 응답 반환.
     */
    public Mono<AiRequestResultVO> execute(SampleQueryDTO query) {
        // The count is resolved from each request, so a null or non-positive value falls back to
        // the default of 3.
        int count = resolveKeywordCount(query);
        log.info("SampleQueryServiceImpl :: execute | sessionId={}, keywordCount={}", query.getSessionId(), count);
        return userQueryServiceImpl.execute(query, count);
    }

    /**
     * 전체 파이프라인 실행 후 스트리밍 응답 반환.
     */
    public Flux<String> executeStream(SampleQueryDTO query, String streamId) {
        int count = resolveKeywordCount(query);
        log.info("SampleQueryServiceImpl :: executeStream | sessionId={}, keywordCount={}", query.getSessionId(), count);
        // The streamId is passed through untouched alongside the resolved count.
        return userQueryServiceImpl.executeStream(query, streamId, count);
    }

    /**
     * 파이프라인 컨텍스트만 반환 (LLM 호출 없음).
     */
    public Mono<PromptContextVO> buildContext(SampleQueryDTO query) {
        int count = resolveKeywordCount(query);
        // Uses the same count resolution as execute, so the returned context matches what a full
        // run would build before the model call.
        return userQueryServiceImpl.buildContext(query, count);
    }

    /**
     * 파이프라인 실행 후 단일 형식으로 저장 (outputType 지정).
     */
    public Mono<AiResponseResultVO> executeAndSave(SampleQueryDTO query,
            String outputPath,
            OutputType outputType,
            String fileName) {
        // Goes through execute, so count resolution and logging happen there; convert runs only
        // when execute emits a result, and a pipeline error ends the Mono without any file being
        // written.
        return execute(query)
                .map(aiResult -> aiResponseService.convert(
                        AiResponseRequestVO.builder()
                                .aiResult(aiResult)
                                .outputPath(outputPath)
                                .outputType(outputType)
                                .fileName(fileName)
                                .build()));
    }

    /**
     * 파이프라인 실행 후 전체 형식(JSON/PDF/WORD/PPT/EXCEL) 일괄 저장.
     */
    public Mono<List<AiResponseResultVO>> executeAndSaveAll(SampleQueryDTO query,
            String outputPath,
            String fileName) {
        // Unlike the single-format save, convertAll takes the result, path and file name directly
        // instead of a request object.
        return execute(query)
                .map(aiResult -> aiResponseService.convertAll(aiResult, outputPath, fileName));
    }

    // ══════════════════════════════════════════════════════════════════════════
    // 내부 유틸
    // ══════════════════════════════════════════════════════════════════════════

    private int resolveKeywordCount(SampleQueryDTO query) {
        // For example, keywordCount 5 gives 5, while 0, -2 or null give 3; the null check comes
        // first so unboxing in the comparison cannot throw.
        return (query.getKeywordCount() != null && query.getKeywordCount() > 0)
                ? query.getKeywordCount()
                : DEFAULT_KEYWORD_COUNT;
    }
}
