/*
 * Answers chat requests either by handing them to UserQueryServiceImpl or, when the request
 * carries a pdServiceId, by building a project-analysis report itself. executeStream chooses the
 * path. The report path fetches the project's aggregate data and PMBOK search results in parallel,
 * then emits a formatted summary section followed by an answer streamed from the chat model. The
 * streamStatus map is shared by streamChat, which registers a flag per session id, and stopStream,
 * which sets it so the model stream ends at the next chunk.
 */
package com.jaltanex.api.chat.service;

import com.jaltanex.api.chat.model.dto.ChatDTO;
import com.jaltanex.api.chat.model.dto.ProjectAnalysisRequestDTO;
import com.jaltanex.api.chat.model.vo.ProjectAnalysisVO;
import com.jaltanex.api.util.msa_communicator.EngineClient;
import com.jaltanex.egovframework.javaservice.aigenerate.l_query.service.UserQueryService;
import com.jaltanex.egovframework.javaservice.aigenerate.l_query.service.UserQueryServiceImpl;
import com.jaltanex.egovframework.javaservice.aigenerate.ll_rag.model.RagResultVO;
import com.jaltanex.egovframework.javaservice.aigenerate.ll_rag.service.RagService;
import com.jaltanex.egovframework.javaservice.aigenerate.v_prompt.model.PromptContextVO;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.ai.chat.client.ChatClient;
import org.springframework.ai.chat.model.ChatModel;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;

/**
 * <pre>
 * ChatServiceImpl
 *
 * 설명: UserQueryServiceImpl에 위임하는 채팅 서비스 (프로젝트 분석 요청 + 일반 채팅).
 *
 * [사전 조건]
 *   - UserQueryServiceImpl @Service, ChatModel 빈 등록
 *
 * [사후 조건]
 *   - 없음
 *
 *
 *   Service Layer  ●  RAG 통합
 *
 * </pre>
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class ChatServiceImpl implements UserQueryService<ChatDTO> {

    /**
     * Handles stream, generate, buildContext and the ordinary executeStream path, and also
     * receives every stopStream call.
     */
    private final UserQueryServiceImpl userQueryServiceImpl;

    // 1. 프로젝트 집계 데이터 조회용 EngineClient
    private final EngineClient engineClient;

    // 2. 스프링 AI 채팅 모델
    private final ChatModel chatModel;

    //PMBOK 검색
    private final RagService ragService;

    /**
     * Injected into the field after construction and used only as the system prompt of
     * project-analysis streams.
     */
    @Value("${prompt.project-analysis.system-message}")
    private String projectAnalysisSystemMessage;

    // A. PMBOK 검색 설정(상위 2건, 유사도 임계값 0.7)
    private static final int    PROJECT_ANALYSIS_TOP_K     = 2;
    /**
     * Both values go unchanged to ragService.search on every project-analysis request.
     */
    private static final double PROJECT_ANALYSIS_THRESHOLD = 0.7;

    /**
     * Stop flags keyed by stream id, which is the session id. stopStream sets a flag, takeUntil
     * reads it per chunk, and the entry is removed when the stream completes, errors or is cancelled.
     */
    private final ConcurrentHashMap<String, AtomicBoolean> streamStatus = new ConcurrentHashMap<>();

    /**
     * Pure delegation, so streams started here never get a flag in streamStatus.
     */
    @Override
    public Flux<String> stream(ChatDTO query) {
        return userQueryServiceImpl.stream(query);
    }

    @Override
    public Mono<String> generate(ChatDTO query) {
        return userQueryServiceImpl.generate(query);
    }

    @Override
    public String stopStream(String sessionId) {
        // A flag exists only while a project-analysis stream for this session is running; if none
        // is found, nothing is set here.
        AtomicBoolean flag = streamStatus.get(sessionId);
        if (flag != null) {
            flag.set(true);
        }
        // Called even when a flag was set, so delegate-owned streams for the same session are
        // stopped too; the caller gets the delegate's return value.
        return userQueryServiceImpl.stopStream(sessionId);

    }

    public Mono<PromptContextVO> buildContext(ChatDTO query) {
        return userQueryServiceImpl.buildContext(query);
    }

    public Flux<String> executeStream(ChatDTO query) {
        // Any non-null pdServiceId selects the report path, whatever the query text says;
        // otherwise the session id doubles as the delegate's stream id.
        if (query.getPdServiceId() != null) {
            return projectAnalysisStream(query);
        }
        return userQueryServiceImpl.executeStream(query, query.getSessionId());
    }

    // B. 비동기 처리
    // 프로젝트 분석 입출력
    private Flux<String> projectAnalysisStream(ChatDTO query) {

        // zipWith subscribes to both Monos, and since each runs on boundedElastic the engine call
        // and the search overlap. The combiner runs only when both have a value, so if either
        // errors the error is passed on, and if either callable returns null the result is empty
        // with no section at all. Flux.concat delivers section 1 before the model is even
        // subscribed, but streamChat itself runs inside the combiner, so the stop flag is
        // registered before section 1 is sent.
        return fetchProjectAnalysis(query)
            .zipWith(searchPmbok(query),
                     (analysis, ragResults) -> Flux.concat(
                         //section1 돌리고
                         Flux.just(buildSection1(analysis)),
                         //그 다음 section2(본문 채팅)
                         streamChat(projectAnalysisSystemMessage,
                                    buildUserPrompt(query.getQueryText(), analysis, ragResults),
                                    query.getSessionId())
                     )
            )
            .flatMapMany(flux -> flux);  // Mono<Flux<String>> → Flux<String>
    }

    // C. 보고서 1번 섹션 생성
    private String buildSection1(ProjectAnalysisVO analysis) {
        // Uses the same formatted text that buildUserPrompt gives the model, so the user sees the
        // figures the answer is based on.
        return "### 1. 집계 데이터 요약\n\n" + formatProjectAnalysis(analysis) + "\n";
    }

    // D. 프로젝트 집계 비동기 처리
    private Mono<ProjectAnalysisVO> fetchProjectAnalysis(ChatDTO query) {
        // fromCallable defers the blocking engine call until subscription and turns a thrown
        // exception into an error signal; subscribeOn keeps it off the subscriber's thread.
        return Mono.<ProjectAnalysisVO>fromCallable(() -> {
            log.info("ChatServiceImpl :: Engine-Fire 프로젝트 집계 데이터 조회");
            return engineClient.getProjectAnalysis(
                    ProjectAnalysisRequestDTO.builder()
                            .pdServiceId(query.getPdServiceId())
                            .pdServiceVersionIds(query.getPdServiceVersionIds())
                            .build());
        }).subscribeOn(Schedulers.boundedElastic());
    }

    // E. 유사문서 검색 비동기 처리
    private Mono<List<RagResultVO>> searchPmbok(ChatDTO query) {
        return Mono.<List<RagResultVO>>fromCallable(() -> {
            log.info("ChatServiceImpl :: PMBOK RAG 유사 문서 검색 | topK={}, threshold={}",
                     PROJECT_ANALYSIS_TOP_K, PROJECT_ANALYSIS_THRESHOLD);

            // The whole ChatDTO is passed, so the search sees the full request and not only its
            // text.
            return ragService.search(query, PROJECT_ANALYSIS_TOP_K, PROJECT_ANALYSIS_THRESHOLD);
        }).subscribeOn(Schedulers.boundedElastic());
    }

    // F. ChatClient 스트리밍 - UserQueryServiceImpl 미사용
    private Flux<String> streamChat(String systemPrompt, String userPrompt, String streamId) {

        // A new stream for the same session id replaces any earlier flag, starting it in the
        // not-stopped state.
        streamStatus.put(streamId, new AtomicBoolean(false));
        log.info("ChatServiceImpl :: ChatClient 스트리밍 시작 | streamId={}", streamId);

        // takeUntil still emits the chunk on which the flag is seen as true and then completes, so
        // a stop delivers at most one more chunk. getOrDefault treats a missing entry as not
        // stopped.
        return ChatClient.builder(chatModel).build()
                .prompt()
                .system(systemPrompt)
                .user(userPrompt)
                .stream()
                .content()
                .takeUntil(chunk -> streamStatus.getOrDefault(streamId, new AtomicBoolean(false)).get())
                .doOnComplete(() -> {
                    // A stop through takeUntil ends here as a normal completion, so this also
                    // removes the entry after a stop.
                    log.info("ChatServiceImpl :: 프로젝트 분석 스트리밍 완료 | streamId={}", streamId);
                    streamStatus.remove(streamId);
                })
                .doOnError(e -> {
                    log.error("ChatServiceImpl :: 프로젝트 분석 스트리밍 오류 | streamId={} | error={}", streamId, e.getMessage(), e);
                    // Removing the entry on error, as on completion and cancel, stops the map from
                    // keeping entries for finished streams.
                    streamStatus.remove(streamId);
                })
                .doOnCancel(() -> streamStatus.remove(streamId));
    }

    // G. 최종 프롬프트 생성
    private String buildUserPrompt(String queryText, ProjectAnalysisVO analysis,
                                   List<RagResultVO> ragResults) {
        StringBuilder sb = new StringBuilder();
        // The prompt order is the question, then the aggregate data, then the optional reference
        // documents.
        sb.append("[사용자 질의]\n").append(queryText).append("\n\n");
        sb.append("[프로젝트 집계 데이터]\n")
          .append(formatProjectAnalysis(analysis)).append("\n");

        // The PMBOK section is left out when the list is null or empty. If every result is blank,
        // the header is still written with no entries under it.
        if (ragResults != null && !ragResults.isEmpty()) {
            sb.append("[PMBOK 참고 문서]\n");
            ragResults.stream()
                      .filter(r -> r.getContent() != null && !r.getContent().isBlank())
                      .forEach(r -> sb.append("- ").append(r.getContent().trim()).append("\n"));
            sb.append("\n");
        }

        return sb.toString();
    }

    // H. 프로젝트 집계 데이터 포매팅
    private String formatProjectAnalysis(ProjectAnalysisVO a) {
        // A null version list prints as an empty string rather than failing in String.join.
        String versions = a.getVersionNames() == null ? "" :
                String.join(", ", a.getVersionNames());
        // %d needs integer-typed getters and %.1f a floating one, or format throws
        // IllegalFormatConversionException; a completion rate of 87.25 prints as "87.3%", and %%
        // yields the literal percent sign.
        return String.format(
                "## 프로젝트 정보\n"
                + "- 제품: %s\n"
                + "- 버전: %s\n\n"
                + "## 전체 현황\n"
                + "- 총 %d건 (완료 %d / 진행중 %d / 열림 %d)\n"
                + "- 완료율: %.1f%%\n\n"
                + "## 요구사항\n"
                + "- 전체 %d / 완료 %d / 진행중 %d / 열림 %d\n\n"
                + "## 이슈\n"
                + "- 전체 %d / 완료 %d / 진행중 %d / 열림 %d\n\n"
                + "## 관리 영역 상태\n"
                + "- SCOPE(범위): %s\n"
                + "- TIME(일정): %s\n"
                + "- RESOURCE(자원): %s\n"
                + "- 종합 판단: %s\n\n"
                + "## 분포\n"
                + "- 우선순위: %s\n"
                + "- 난이도: %s\n",
                a.getPdServiceName(), versions,
                a.getTotal(), a.getCompleted(), a.getInProgress(), a.getOpen(),
                a.getCompletionRate(),
                a.getReqTotal(), a.getReqCompleted(), a.getReqInProgress(), a.getReqOpen(),
                a.getIssueTotal(), a.getIssueCompleted(), a.getIssueInProgress(), a.getIssueOpen(),
                a.getScopeStatus(), a.getTimeStatus(), a.getResourceStatus(), a.getOverallStatus(),
                a.getPriorityDistribution(), a.getDifficultyDistribution()
        );
    }
}
