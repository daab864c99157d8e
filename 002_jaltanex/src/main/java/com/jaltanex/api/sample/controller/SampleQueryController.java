package com.jaltanex.api.sample.controller;

import com.jaltanex.api.sample.model.SampleQueryDTO;
import com.jaltanex.api.sample.service.SampleQueryServiceImpl;
import com.jaltanex.egovframework.javaservice.aigenerate.l_query.controller.UserQueryAbstractController;
import com.jaltanex.egovframework.javaservice.aigenerate.v_prompt.model.PromptContextVO;
import com.jaltanex.egovframework.javaservice.aigenerate.vl_airequest.model.AiRequestResultVO;
import com.jaltanex.egovframework.javaservice.aigenerate.vll_airesponse.model.AiResponseResultVO;
import com.jaltanex.egovframework.javaservice.aigenerate.vll_airesponse.model.OutputType;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * 샘플용 AI 파이프라인 컨트롤러.
 *
 * <p>
 * {@link UserQueryAbstractController}를 상속받습니다.
 *
 * <p>
 * 추가 엔드포인트:
 * <ul>
 *   <li>POST /sample/query/execute           - 전체 파이프라인 단건 응답</li>
 *   <li>POST /sample/query/execute-stream    - 전체 파이프라인 스트리밍 응답</li>
 *   <li>POST /sample/query/context           - 파이프라인 컨텍스트 조회 (LLM 호출 없음)</li>
 *   <li>POST /sample/query/save              - 파이프라인 실행 후 단일 형식 저장 (outputType 지정)</li>
 *   <li>POST /sample/query/save-all          - 파이프라인 실행 후 5가지 형식(PDF/JSON/Word/PPT/Excel) 일괄 저장</li>
 * </ul>
 */
@Slf4j
@Tag(name = "SampleQueryController", description = "AI 파이프라인 샘플 컨트롤러")
@RestController
@RequestMapping("/sample/query")
public class SampleQueryController
        extends UserQueryAbstractController<SampleQueryServiceImpl, SampleQueryDTO> {

    @Autowired
    public SampleQueryController(SampleQueryServiceImpl service) {
        this.setQueryService(service);
    }

    /**
     * 전체 파이프라인 단건 응답.
     * RAG → Keyword → SearchEngine → LLM 응답으로 답변 생성.
     */
    @Operation(summary = "[Execute] 전체 파이프라인 단건 응답", description = "RAG → Keyword 추출 → SearchEngine → LLM 응답을 단건으로 반환합니다.")
    @PostMapping("/execute")
    public Mono<ResponseEntity<AiRequestResultVO>> execute(@RequestBody SampleQueryDTO query) {
        log.info("SampleQueryController :: execute | sessionId={}, queryText={}",
                query.getSessionId(), query.getQueryText());
        if (!query.isValid()) {
            return Mono.just(ResponseEntity.badRequest().build());
        }
        return getQueryService().execute(query)
                .map(ResponseEntity::ok)
                .onErrorResume(e -> {
                    log.error("execute 오류 | error={}", e.getMessage(), e);
                    return Mono.just(ResponseEntity.internalServerError().build());
                });
    }

    /**
     * 전체 파이프라인 스트리밍 응답.
     * RAG → Keyword → SearchEngine → LLM 응답을 스트림으로 전송.
     */
    @Operation(summary = "[Execute] 전체 파이프라인 스트리밍", description = "RAG → Keyword 추출 → SearchEngine → LLM 응답을 스트리밍으로 반환합니다.")
    @PostMapping(value = "/execute-stream", produces = MediaType.TEXT_EVENT_STREAM_VALUE)
    public Flux<String> executeStream(@RequestBody SampleQueryDTO query,
            @RequestParam("streamId") String streamId) {
        log.info("SampleQueryController :: executeStream | sessionId={}, streamId={}",
                query.getSessionId(), streamId);
        if (!query.isValid()) {
            return Flux.error(new IllegalArgumentException("queryText 가 비어 있습니다."));
        }
        return getQueryService().executeStream(query, streamId);
    }

    /**
     * 파이프라인 컨텍스트 조회. LLM 호출 없이 RAG · Keyword · SearchEngine 결과를 조합한 컨텍스트를 반환합니다.
     */
    @Operation(summary = "[Context] 파이프라인 컨텍스트 조회", description = "RAG · Keyword · SearchEngine 결과를 조합한 컨텍스트를 반환합니다. LLM 호출 없음.")
    @PostMapping("/context")
    public Mono<ResponseEntity<PromptContextVO>> context(@RequestBody SampleQueryDTO query) {
        log.info("SampleQueryController :: context | sessionId={}", query.getSessionId());
        if (!query.isValid()) {
            return Mono.just(ResponseEntity.badRequest().build());
        }
        return getQueryService().buildContext(query)
                .map(ResponseEntity::ok)
                .onErrorResume(e -> {
                    log.error("context 오류 | error={}", e.getMessage(), e);
                    return Mono.just(ResponseEntity.internalServerError().build());
                });
    }

    /**
     * 파이프라인 실행 후 단일 타입 파일 저장.
     * 전체 파이프라인 실행 후 PDF / JSON / WORD / PPT / EXCEL 중 하나로 저장합니다.
     *
     * @param query      질의 DTO
     * @param outputPath 저장 디렉토리
     * @param outputType 저장 형식 (PDF / JSON / WORD / PPT / EXCEL)
     * @param fileName   저장 파일명 (선택)
     */
    @Operation(summary = "[Save] 파이프라인 실행 후 단일 타입 파일 저장", description = "전체 파이프라인 실행 후 PDF / JSON / WORD / PPT / EXCEL 중 하나로 저장합니다.")
    @PostMapping("/save")
    public Mono<ResponseEntity<AiResponseResultVO>> save(
            @RequestBody SampleQueryDTO query,
            @RequestParam("outputPath") String outputPath,
            @RequestParam("outputType") OutputType outputType,
            @RequestParam(value = "fileName", required = false) String fileName) {
        log.info("SampleQueryController :: save | sessionId={}, outputPath={}, outputType={}",
                query.getSessionId(), outputPath, outputType);
        if (!query.isValid()) {
            return Mono.just(ResponseEntity.badRequest().build());
        }
        return getQueryService().executeAndSave(query, outputPath, outputType, fileName)
                .map(result -> result.isSuccess()
                        ? ResponseEntity.ok(result)
                        : ResponseEntity.internalServerError().body(result))
                .onErrorResume(e -> {
                    log.error("save 오류 | error={}", e.getMessage(), e);
                    return Mono.just(ResponseEntity.internalServerError().build());
                });
    }

    /**
     * 파이프라인 실행 후 전체 타입 파일 저장.
     * 전체 파이프라인 실행 후 PDF / JSON / Word / PPT / Excel 5가지 형식으로 저장합니다.
     *
     * @param query      질의 DTO
     * @param outputPath 저장 디렉토리
     * @param fileName   저장 파일명 (선택)
     */
    @Operation(summary = "[Save-All] 파이프라인 실행 후 전체 타입 파일 저장", description = "전체 파이프라인 실행 후 PDF / JSON / Word / PPT / Excel 5가지 타입으로 저장합니다.")
    @PostMapping("/save-all")
    public Mono<ResponseEntity<List<AiResponseResultVO>>> saveAll(
            @RequestBody SampleQueryDTO query,
            @RequestParam("outputPath") String outputPath,
            @RequestParam(value = "fileName", required = false) String fileName) {
        log.info("SampleQueryController :: saveAll | sessionId={}, outputPath={}",
                query.getSessionId(), outputPath);
        if (!query.isValid()) {
            return Mono.just(ResponseEntity.badRequest().build());
        }
        return getQueryService().executeAndSaveAll(query, outputPath, fileName)
                .map(ResponseEntity::ok)
                .onErrorResume(e -> {
                    log.error("saveAll 오류 | error={}", e.getMessage(), e);
                    return Mono.just(ResponseEntity.internalServerError().build());
                });
    }
}
