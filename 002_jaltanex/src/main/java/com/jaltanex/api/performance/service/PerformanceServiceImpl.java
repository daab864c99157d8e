/*
 * Builds an AI-written performance report for one assignee and, on the analysis path, a spoken
 * version of it. Each generation fetches aggregated counts through engineClient and substitutes
 * them into a system-message template. That text is wrapped in a retrieval advisor over the vector
 * store, and a chat call then runs with a five-minute limit. Progress strings go out through
 * dwrClient at every step, and one shared scheduler thread repeats a heartbeat every five seconds
 * while a chat call is pending. The analysis path generates twice with different system messages,
 * then turns the second text into WAV audio returned as Base64.
 */
package com.jaltanex.api.performance.service;

import com.jaltanex.api.performance.model.dto.PerformanceAggregationRequestDTO;
import com.jaltanex.api.performance.model.dto.PerformanceGenerateRequestDTO;
import com.jaltanex.api.performance.model.vo.PerformanceAggregationVO;
import com.jaltanex.api.performance.model.vo.PerformanceAnalysisVO;
import com.jaltanex.api.tts.model.dto.TtsRequestDTO;
import com.jaltanex.api.tts.service.TtsService;
import com.jaltanex.api.util.advisors.MessageGuardAdvisor;
import com.jaltanex.api.util.advisors.SimpleLogAdvisor;
import com.jaltanex.api.util.msa_communicator.DwrClient;
import com.jaltanex.api.util.msa_communicator.EngineClient;

import jakarta.annotation.PreDestroy;

import java.time.LocalDate;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.ai.chat.client.ChatClient;
import org.springframework.ai.chat.client.advisor.api.Advisor;
import org.springframework.ai.chat.model.ChatModel;
import org.springframework.ai.chat.prompt.PromptTemplate;
import org.springframework.ai.rag.advisor.RetrievalAugmentationAdvisor;
import org.springframework.ai.rag.generation.augmentation.ContextualQueryAugmenter;
import org.springframework.ai.rag.retrieval.search.VectorStoreDocumentRetriever;
import org.springframework.ai.vectorstore.VectorStore;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;

@Slf4j
@Service
@RequiredArgsConstructor
public class PerformanceServiceImpl implements PerformanceService {

    /**
     * Template text with {name} placeholders that resolvePrompt fills. The field is not final, so
     * Lombok leaves it out of the constructor and Spring injects it from configuration.
     */
    @Value("${prompt.performance-generate.system-message}")
    private String performanceSystemMessage;

    /**
     * Second template, used only for the text that personalPerformanceAnalysis sends to speech
     * synthesis.
     */
    @Value("${prompt.performance-news.system-message}")
    private String performanceNewsSystemMessage;

    /**
     * One thread runs the heartbeats of all concurrent generations. Because it is initialized
     * here, it is not a constructor parameter, and destroy shuts it down.
     */
    private final ScheduledExecutorService heartbeatScheduler = Executors.newScheduledThreadPool(1);

    private final ChatModel chatModel;
    private final VectorStore vectorStore;
    private final SimpleLogAdvisor simpleLogAdvisor;
    private final MessageGuardAdvisor messageGuardAdvisor;
    private final EngineClient engineClient;
    private final TtsService ttsService;
    private final DwrClient dwrClient;

    /**
     * 분석 결과 생성 —
     * chatModel.call 진행 중 DWR로 5초마다 진행 상태 전송
     *
     * @param request PerformanceGenerateRequest
     * @return Mono<String> AI 분석 결과 텍스트
     */
    @Override
    public Mono<String> personalPerformanceGenerate(PerformanceGenerateRequestDTO request) {
        log.info("personalPerformanceGenerate start");

        // fromCallable defers the work until subscription, so every subscriber triggers a full new
        // generation. A null result completes the Mono empty instead of emitting a value.
        return Mono.fromCallable(() -> generatePerformanceContent(performanceSystemMessage, request))
                .subscribeOn(Schedulers.boundedElastic()); // Blocking 작업(chatModel.call)을 별도 스레드에서 실행
    }

    /**
     * @param requestDto PerformanceGenerateRequest 분석 요청 DTO
     * @return PerformanceAnalysisVO 분석 결과 VO — script(분석 텍스트), audioBase64(음성 Base64)
     */
    @Override
    public PerformanceAnalysisVO personalPerformanceAnalysis(PerformanceGenerateRequestDTO requestDto) {
        log.info("personalPerformanceAnalysis start");
        // The two generations run one after another, and each does its own aggregation fetch and
        // chat call. This method therefore blocks for up to two five-minute chat limits plus
        // retrieval and TTS time.
        sendProgressMessage("AI - personalPerformanceAnalysis :: 분석 리포트 생성 중...");
        String script = generatePerformanceContent(performanceSystemMessage, requestDto);
        // A null chat reply is turned into an exception here rather than being passed on into the
        // VO.
        if (script == null) {
            throw new RuntimeException("Performance 분석 리포트 생성에 실패했습니다.");
        }
        sendProgressMessage("AI - personalPerformanceAnalysis :: 음성 스크립트 생성 중...");
        // Only this second text is voiced; the first is returned unchanged as the script.
        String newsScript = generatePerformanceContent(performanceNewsSystemMessage, requestDto);
        if (newsScript == null) {
            throw new RuntimeException("Performance 분석 스크립트 생성에 실패했습니다.");
        }
        sendProgressMessage("AI - personalPerformanceAnalysis :: TTS 음성 변환 중...");
        byte[] audioData = convertScriptToAudio(newsScript);
        sendProgressMessage("AI - personalPerformanceAnalysis :: 완료");
        return PerformanceAnalysisVO.builder()
                .script(script)
                .audioBase64(Base64.getEncoder().encodeToString(audioData))
                .build();
    }

    /**
     * 담당자 퍼포먼스 분석 콘텐츠 생성
     *
     * @param systemMessage 분석 리포트 → {prompt.performance-generate.system-message}
     *                      음성 스크립트 → {prompt.performance-news.system-message}
     * @return 분석 콘텐츠 텍스트
     */
    private String generatePerformanceContent(String systemMessage, PerformanceGenerateRequestDTO request) {
        // 데이터 집계 조회
        sendProgressMessage("AI - generatePerformanceContent :: [1/4] 데이터 집계 조회 중...");
        // Aggregates are fetched anew on each call, so the two generations in
        // personalPerformanceAnalysis can see different counts if the data changes between them.
        PerformanceAggregationVO vo = getPerformanceAggregation(request.getPdServiceId(), request.getPdServiceVersions(), request.getAssigneeId());
        // Uses the ISO yyyy-MM-dd form from the default clock and time zone.
        String analysisDate = LocalDate.now().toString();
        // 프롬프트 구성
        sendProgressMessage("AI - generatePerformanceContent :: [2/4] 프롬프트 구성 중...");
        String resolvedPrompt = resolvePrompt(systemMessage, vo, analysisDate);
        // The filled text becomes the augmenter's template, so any {...} left after resolvePrompt
        // is read by PromptTemplate as a variable.
        PromptTemplate promptTemplate = new PromptTemplate(resolvedPrompt);
        Advisor retrievalAugmentationAdvisor = buildRagAdvisor(promptTemplate);
        // AI 분석 (최대 5분)
        sendProgressMessage("AI - generatePerformanceContent :: [3/4] AI 분석 결과 생성 중...");
        // 5초마다 진행 메시지 전송 (chat 완료 시 Heartbeat 종료)
        AtomicInteger heartbeatCount = new AtomicInteger(0);
        // Runs at a fixed rate with a five-second first delay, so the first tick reports 5 seconds
        // and the third reports 15. heartbeatCount belongs to this call, so concurrent generations
        // count separately even though they share the one scheduler thread.
        ScheduledFuture<?> heartbeat = heartbeatScheduler.scheduleAtFixedRate(() -> sendProgressMessage("AI - generatePerformanceContent :: [3/4] AI 분석 결과 생성 중... (" + (heartbeatCount.incrementAndGet() * 5) + " seconds)"), 5, 5, TimeUnit.SECONDS);
        String content;
        // The chat call runs on the common ForkJoinPool, not on the caller's thread.
        FutureTask<String> future = new FutureTask<>(() ->
                ChatClient.builder(chatModel).build().prompt()
                        .advisors(simpleLogAdvisor, retrievalAugmentationAdvisor, messageGuardAdvisor)
                        .user(request.getMessage())
                        .call().content());
        try {
            // Running the task on another thread lets get enforce the deadline and lets
            // cancel(true) interrupt the chat call.
            ForkJoinPool.commonPool().execute(future);
            // Any failure inside the chat call arrives as an ExecutionException and falls to the
            // generic catch below.
            content = future.get(5, TimeUnit.MINUTES);
        } catch (TimeoutException e) {
            log.error("AI 분석 결과 생성 타임아웃 (5분 초과)");
            throw new RuntimeException("AI 분석 결과 생성이 5분을 초과하여 타임아웃되었습니다.", e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that get cleared, so callers further up can still see
            // it.
            Thread.currentThread().interrupt();
            log.error("AI 분석 결과 생성 중 인터럽트 발생: {}", e.getMessage(), e);
            throw new RuntimeException("AI 분석 결과 생성이 인터럽트되었습니다.", e);
        } catch (Exception e) {
            log.error("AI 분석 결과 생성 실패: {}", e.getMessage(), e);
            throw new RuntimeException("AI 분석 결과 생성에 실패했습니다.", e);
        } finally {
            // Runs on success and on every failure. The first cancel stops further heartbeats, and
            // cancelling the task interrupts a chat call still running after a timeout; on a
            // completed task the cancel has no effect.
            heartbeat.cancel(true);
            future.cancel(true);
        }
        sendProgressMessage("AI - generatePerformanceContent :: [4/4] AI 분석 결과 생성 완료");
        return content;
    }

    // ── 진행 상태 전송: DWR로 메시지 전송, 실패 시 경고 로그만 남김 ──
    private void sendProgressMessage(String message) {
        try {
            // Any Exception from the send is logged and swallowed, so a failed progress update
            // does not abort generation.
            dwrClient.sendMessage(message);
        } catch (Exception e) {
            log.warn("진행 상태 전송 실패: {}", e.getMessage());
        }
    }

    // 서비스 종료 시 heartbeat 스케줄러 종료
    @PreDestroy
    public void destroy() {
        // shutdownNow drops pending heartbeat ticks and interrupts a tick in progress.
        heartbeatScheduler.shutdownNow();
    }

    private PerformanceAggregationVO getPerformanceAggregation(Long pdServiceId, List<Long> pdServiceVersions, String assigneeId) {
        // Bundles the three request fields into the aggregation DTO for one engineClient call;
        // resolvePrompt uses the returned VO directly.
        return engineClient.getPerformanceAssigneeAggregation(
                PerformanceAggregationRequestDTO.builder()
                        .pdServiceId(pdServiceId)
                        .pdServiceVersions(pdServiceVersions)
                        .assigneeId(assigneeId)
                        .build()
        );
    }

    // ── 프롬프트 구성: {...} 자리표시자를 실제 집계 수치·상태값으로 치환 ──
    private String resolvePrompt(String systemMessage, PerformanceAggregationVO dto, String analysisDate) {
        // String.replace is literal and replaces every occurrence, so a placeholder may appear
        // several times. The braces keep {total} from matching inside {reqTotal}. Every getter
        // used with toString or as a replacement must be non-null, and both distribution maps must
        // be present. Missing map keys become 0: a priority map holding only High=4 yields "4" for
        // {priorityHigh} and "0" for the other four.
        return systemMessage
                .replace("{analysisDate}", analysisDate)
                .replace("{assigneeName}", dto.getAssigneeName())
                .replace("{total}", dto.getTotal().toString())
                .replace("{completed}", dto.getCompleted().toString())
                .replace("{inProgress}", dto.getInProgress().toString())
                .replace("{open}", dto.getOpen().toString())
                .replace("{completionRate}", dto.getCompletionRate().toString())
                .replace("{reqTotal}", dto.getReqTotal().toString())
                .replace("{reqCompleted}", dto.getReqCompleted().toString())
                .replace("{reqInProgress}", dto.getReqInProgress().toString())
                .replace("{reqOpen}", dto.getReqOpen().toString())
                .replace("{issueTotal}", dto.getIssueTotal().toString())
                .replace("{issueCompleted}", dto.getIssueCompleted().toString())
                .replace("{issueInProgress}", dto.getIssueInProgress().toString())
                .replace("{issueOpen}", dto.getIssueOpen().toString())
                .replace("{teamAverage}", dto.getTeamAverage().toString())
                .replace("{loadRatio}", dto.getLoadRatio().toString())
                .replace("{reqTeamAverage}", dto.getReqTeamAverage().toString())
                .replace("{reqLoadRatio}", dto.getReqLoadRatio().toString())
                .replace("{issueTeamAverage}", dto.getIssueTeamAverage().toString())
                .replace("{issueLoadRatio}", dto.getIssueLoadRatio().toString())
                .replace("{scopeStatus}", dto.getScopeStatus())
                .replace("{timeStatus}", dto.getTimeStatus())
                .replace("{resourceStatus}", dto.getResourceStatus())
                .replace("{overallStatus}", dto.getOverallStatus())
                .replace("{priorityHighest}", String.valueOf(dto.getPriorityDistribution().getOrDefault("Highest", 0L)))
                .replace("{priorityHigh}", String.valueOf(dto.getPriorityDistribution().getOrDefault("High", 0L)))
                .replace("{priorityMedium}", String.valueOf(dto.getPriorityDistribution().getOrDefault("Medium", 0L)))
                .replace("{priorityLow}", String.valueOf(dto.getPriorityDistribution().getOrDefault("Low", 0L)))
                .replace("{priorityLowest}", String.valueOf(dto.getPriorityDistribution().getOrDefault("Lowest", 0L)))
                .replace("{difficultyVeryHard}", String.valueOf(dto.getDifficultyDistribution().getOrDefault("매우 어려움", 0L)))
                .replace("{difficultyHard}", String.valueOf(dto.getDifficultyDistribution().getOrDefault("어려움", 0L)))
                .replace("{difficultyMedium}", String.valueOf(dto.getDifficultyDistribution().getOrDefault("보통", 0L)))
                .replace("{difficultyEasy}", String.valueOf(dto.getDifficultyDistribution().getOrDefault("쉬움", 0L)))
                .replace("{difficultyVeryEasy}", String.valueOf(dto.getDifficultyDistribution().getOrDefault("매우 쉬움", 0L)));
    }

    // ── RAG Advisor: 벡터스토어에서 유관 문서를 검색하여 AI 프롬프트 컨텍스트로 주입 ──
    //   1. VectorStoreDocumentRetriever : 유사도 임계값 0.73 이상인 문서 중 상위 3건 검색
    //   2. ContextualQueryAugmenter     : 검색된 문서를 프롬프트 템플릿에 삽입, 빈 컨텍스트 불허
    private Advisor buildRagAdvisor(PromptTemplate promptTemplate) {
        // A new advisor is built for every generation around that call's own template. Retrieval
        // runs against the user message that the chat client sends.
        return RetrievalAugmentationAdvisor.builder()
                .documentRetriever(VectorStoreDocumentRetriever.builder()
                        .similarityThreshold(0.73) // 유사도 임계값: 0.0(전체 허용) ~ 1.0(완전 일치)
                        .vectorStore(vectorStore)  // 의미 검색 대상 벡터스토어
                        .topK(3)                   // 유사도 검색 결과 중 상위 N건만 추출 → 프롬프트 컨텍스트에 삽입되는 문서 수
                        .build())
                .queryAugmenter(ContextualQueryAugmenter.builder()
                        .allowEmptyContext(false)  // false: 검색 문서가 비어있으면 빈 컨텍스트를 허용하지 않음
                        .promptTemplate(promptTemplate) // 검색된 문서를 삽입해 LLM에 전달될 프롬프트 완성
                        .build())
                .build();
    }

    // ── TTS 변환: 분석 텍스트를 음성으로 변환 (markdown 기호 제거 후 wav 포맷) ──
    private byte[] convertScriptToAudio(String script) {
        // Speech is synthesized from the cleaned text at speed 1.0 in WAV, and only the audio
        // bytes of the TTS result are kept.
        String reportText = sanitizeScript(script);
        return ttsService.convert(TtsRequestDTO.builder()
                .reportText(reportText)
                .speed(1.0f)
                .format("wav")
                .build()).getAudioData();
    }

    // ── 스크립트 정제: TTS 합성 전 markdown 기호 및 불필요한 공백 제거 ──
    private String sanitizeScript(String script) {
        // Strips the listed markdown characters anywhere, including hyphens inside numbers or
        // words. It then turns each run of two or more whitespace characters into one space and
        // trims the ends. For example, "## Title\n\n- item" becomes " Title\n\n item", then "
        // Title item", then "Title item". A single newline is left as it is.
        return script.replaceAll("[#*|`~>\\-=_\\[\\](){}]", "").replaceAll("\\s{2,}", " ").trim();
    }
}
