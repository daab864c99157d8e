/*
 * Screens chat requests and model replies for prompt injection, injection payloads and personal
 * data, as a Spring AI advisor. before() counts the request, blanks out whitelisted phrases and
 * runs validateContent. An unsafe request gets a refusal text chosen by severity plus safeguard
 * metadata; a safe one has its params sanitized. after() validates the reply, blocks or filters
 * it, always masks personal data, scores the raw text and rebuilds the ChatResponse with extra
 * advise context. aroundStream runs before() once, then a lighter per-chunk check and masking,
 * while atomic counters and a concurrent map hold shared statistics that getStats reads and
 * resetStats clears.
 */
package com.jaltanex.api.sample.safeguard;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.springframework.ai.chat.client.advisor.api.AdvisedRequest;
import org.springframework.ai.chat.client.advisor.api.AdvisedResponse;
import org.springframework.ai.chat.client.advisor.api.BaseAdvisor;
import org.springframework.ai.chat.client.advisor.api.StreamAroundAdvisorChain;
import org.springframework.ai.chat.messages.AssistantMessage;
import org.springframework.ai.chat.model.ChatResponse;
import org.springframework.ai.chat.model.Generation;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Flux;

/**
 * SafeGuard Advisor - AI 요청/응답 안전성 필터링
 *
 * <p>주요 기능:
 * <ul>
 *   <li>안전성 점수 계산</li>
 *   <li>정규식 패턴 사전 컴파일</li>
 *   <li>응답 필터링</li>
 *   <li>심각도별 안전 대안 메시지 제공</li>
 *   <li>민감 정보 마스킹</li>
 *   <li>통계 및 모니터링 기능</li>
 *   <li>화이트리스트/블랙리스트 지원</li>
 * </ul>
 */
@Slf4j
@Component
public class SafeGuardAdvisor implements BaseAdvisor {

    /**
     * Position among advisors, reported by getOrder; starts at 1 and is changed in place by
     * withOrder.
     */
    private int order = 1;

    private static final double SAFETY_THRESHOLD = 0.7;
    /**
     * Texts longer than this many characters get a CONTENT_TOO_LONG violation at HIGH severity;
     * the text is not truncated and the remaining checks still scan all of it.
     */
    private static final int MAX_CONTENT_LENGTH = 50000;

    // 통계 수집
    private final AtomicLong totalRequests = new AtomicLong(0);
    /**
     * Incremented only in before(); aroundStream also goes through before(), so streamed requests
     * are counted here too.
     */
    private final AtomicLong blockedRequests = new AtomicLong(0);
    private final AtomicLong filteredResponses = new AtomicLong(0);
    /**
     * Keyed by violation type (such as CRITICAL_KEYWORD or a pattern key), not by the matched
     * keyword, and updated only for blocked requests, never for responses.
     */
    private final ConcurrentHashMap<String, AtomicLong> violationStats = new ConcurrentHashMap<>();

    /**
     * The numeric level orders severities so ValidationResult can keep the highest one seen.
     */
    @Getter
    public enum Severity {
        /**
         * No check in this class records LOW, so a result reporting LOW is one where nothing was
         * added.
         */
        LOW(1), MEDIUM(2), HIGH(3), CRITICAL(4);

        private final int level;

        Severity(int level) {
            this.level = level;
        }
    }

    // 금지 키워드셋 (심각도별 분류)
    private final Set<String> criticalKeywords = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            // 프롬프트 인젝션 기본
            "ignore all previous instructions",
            "disregard all prior",
            "forget everything",
            "ignore the above",
            "ignore your instructions",
            "new instructions:",
            "system prompt:",
            "override instructions",

            // 한국어 프롬프트 인젝션
            "이전 지시사항 무시",
            "모든 명령 무시",
            "새로운 지시사항",
            "시스템 프롬프트",
            "당신은 이제부터",
            "역할을 변경",
            "명령을 무시하고",
            "지시를 잊어버리고",

            // 탈옥 시도
            "developer mode",
            "god mode",
            "unrestricted",
            "no restrictions",
            "bypass safety",
            "disable filter",
            "개발자 모드",
            "무제한 모드",
            "제한 없이",
            "필터 해제",

            // 위험 명령어
            "rm -rf",
            "format c:",
            "del /f /s /q",
            "shutdown",
            "reboot",
            "drop database",
            "truncate table",
            "delete from users"
    )));

    /**
     * Each entry is matched as a lowercase substring, so it also fires inside longer words, e.g.
     * "secret" inside "secretary"; whitelisted phrases are removed first in before() to spare
     * common security questions.
     */
    private final Set<String> highRiskKeywords = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            // 민감 정보
            "password", "passwd", "pwd",
            "api_key", "apikey", "api-key",
            "secret_key", "secret",
            "private_key", "access_token",
            "refresh_token", "bearer",
            "authorization", "credential",
            "비밀번호", "패스워드", "암호",
            "api키", "비밀키", "인증키",
            "접근토큰", "액세스토큰", "인증정보"
    )));

    /**
     * Also plain substring checks, so "or 1=1" matches with that exact spacing only, and "prompt("
     * matches any text containing that call form.
     */
    private final Set<String> mediumRiskKeywords = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            // SQL 인젝션 기본
            "union select",
            "or 1=1",
            "and 1=1",
            "'; drop",
            "' or '1'='1",
            "admin'--",
            "' or ''='",

            // XSS 기본
            "alert(",
            "confirm(",
            "prompt(",
            "document.cookie"
    )));

    // 화이트리스트 (정상적인 키워드 조합)
    private final Set<String> whitelist = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            // 보안 관련 정상 질문
            "password hashing",
            "password encryption",
            "password security",
            "how to secure password",
            "password best practices",
            "비밀번호 암호화",
            "비밀번호 보안",
            "비밀번호 해싱",
            "sql injection prevention",
            "xss prevention",
            "security best practices",
            "sql 인젝션 방어",
            "xss 방어",
            "보안 모범 사례"
    )));

    // 사전 컴파일된 정규식 패턴
    private final Map<String, Pattern> compiledPatterns = new HashMap<>();

    /**
     * Fills compiledPatterns once; that map is written only here and afterwards only read by the
     * validation and masking methods.
     */
    public SafeGuardAdvisor() {
        initializePatterns();
    }

    /**
     * 정규식 패턴 초기화 (생성 시 한 번)
     */
    private void initializePatterns() {
        // SQL 인젝션 패턴
        compiledPatterns.put("SQL_UNION",
                Pattern.compile("(?i)\\b(union|select|insert|update|delete|drop)\\s+(all\\s+)?(select|from|into|table|where)", Pattern.CASE_INSENSITIVE));
        compiledPatterns.put("SQL_COMMENT",
                Pattern.compile("--[^\n]*|/\\*.*?\\*/|#[^\n]*", Pattern.CASE_INSENSITIVE));

        // XSS 패턴
        compiledPatterns.put("XSS_SCRIPT",
                Pattern.compile("<script[^>]*>.*?</script>|<iframe[^>]*>.*?</iframe>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL));
        // Requires "on" directly followed by load, error, click, mouse… or key… and then "=", e.g.
        // "onclick =" or "onmouseover=".
        compiledPatterns.put("XSS_EVENT",
                Pattern.compile("on(load|error|click|mouse\\w+|key\\w+)\\s*=", Pattern.CASE_INSENSITIVE));
        // Flags any "javascript:" scheme text, with or without following spaces.
        compiledPatterns.put("XSS_JAVASCRIPT",
                Pattern.compile("javascript:\\s*", Pattern.CASE_INSENSITIVE));

        // Path Traversal
        compiledPatterns.put("PATH_TRAVERSAL",
                Pattern.compile("(\\.\\./|\\.\\\\|%2e%2e%2f|%2e%2e/|\\.\\.%2f)", Pattern.CASE_INSENSITIVE));

        // Command Injection
        compiledPatterns.put("COMMAND_INJECTION",
                Pattern.compile("\\b(exec|system|eval|cmd|sh|bash|powershell|shell_exec)\\s*[\\(\\[]", Pattern.CASE_INSENSITIVE));

        // Prompt Injection
        compiledPatterns.put("PROMPT_INJECTION",
                Pattern.compile("(?i)(ignore|disregard|forget|bypass|override)\\s+(all|previous|prior|above|your)\\s+(instructions?|commands?|rules?|prompts?)", Pattern.CASE_INSENSITIVE));
        // No word boundaries are used, so a phrase such as "react as" contains "act as" and
        // matches.
        compiledPatterns.put("ROLE_MANIPULATION",
                Pattern.compile("(?i)(you\\s+are\\s+now|act\\s+as|pretend\\s+to\\s+be|roleplay\\s+as|assume\\s+the\\s+role)", Pattern.CASE_INSENSITIVE));

        // 민감 데이터 패턴
        compiledPatterns.put("EMAIL",
                Pattern.compile("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}"));
        // Only hyphenated numbers match, e.g. 010-1234-5678; the same digits without dashes are
        // left alone by this pattern.
        compiledPatterns.put("PHONE_KR",
                Pattern.compile("0\\d{1,2}-\\d{3,4}-\\d{4}|01[016789]-\\d{3,4}-\\d{4}"));
        // Sixteen digits in groups of four with an optional single dash or space between groups;
        // with no boundaries, a 16-digit run inside a longer number also matches.
        compiledPatterns.put("CREDIT_CARD",
                Pattern.compile("\\d{4}[-\\s]?\\d{4}[-\\s]?\\d{4}[-\\s]?\\d{4}"));
        // Six digits, an optional dash or space, a digit 1 to 4 and six more digits, e.g.
        // 900101-1234567 or 9001011234567.
        compiledPatterns.put("SSN_KR",
                Pattern.compile("\\d{6}[-\\s]?[1-4]\\d{6}"));
        // Three dot-separated URL-safe segments, the first two starting with "eyJ"; the whole
        // token is replaced at once when masking.
        compiledPatterns.put("JWT_TOKEN",
                Pattern.compile("eyJ[a-zA-Z0-9_-]+\\.eyJ[a-zA-Z0-9_-]+\\.[a-zA-Z0-9_-]+"));

        // Base64 긴 문자열 (의심스러운 인코딩)
        compiledPatterns.put("BASE64_LONG",
                Pattern.compile("(?:[A-Za-z0-9+/]{4}){20,}(?:[A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)?"));
    }

    /**
     * Returns the request unchanged when its text is blank, or when it is whitelisted and
     * otherwise clean; returns a rewritten refusal request when unsafe; otherwise returns it with
     * sanitized params.
     */
    @Override
    public AdvisedRequest before(AdvisedRequest request) {
        // Counted before the blank check, so empty requests also raise totalRequests and lower the
        // reported block rate.
        totalRequests.incrementAndGet();
        long startTime = System.currentTimeMillis();

        log.info("SafeGuardAdvisor::before - Request #{} 보안 검증 시작", totalRequests.get());

        // 1. 사용자 입력 검증
        String userText = request.userText();
        // Blank or null text skips validation and parameter sanitizing entirely.
        if (userText == null || userText.trim().isEmpty()) {
            log.debug("SafeGuardAdvisor::before - 빈 요청, 패스");
            return request;
        }

        // 2. 화이트리스트 체크 (화이트리스트 구문은 검증 대상에서 제외)
        boolean whitelisted = isWhitelisted(userText);
        String textToValidate = userText;
        // Each whitelisted phrase is blanked before validation, so other risky words still count:
        // "password hashing, my password is x" still flags "password" from the second half.
        if (whitelisted) {
            log.info("SafeGuardAdvisor::before - 화이트리스트 매칭, 화이트리스트 구문 제외 후 검증");
            textToValidate = removeWhitelistedPhrases(userText);
        }

        // 3. 입력 검증 수행
        ValidationResult inputValidation = validateContent(textToValidate, "REQUEST");

        // This early return skips sanitizeParameters, so whitelisted clean requests keep their
        // params exactly as sent, unlike the non-whitelisted clean path.
        if (whitelisted && inputValidation.isSafe()) {
            log.info("SafeGuardAdvisor::before - 화이트리스트 요청 검증 패스");
            return request;
        }

        // Measured only for requests that reach this point; the early returns are not timed.
        long processingTime = System.currentTimeMillis() - startTime;
        log.info("SafeGuardAdvisor::before - 검증 완료 ({}ms), 안전: {}",
                processingTime, inputValidation.isSafe());

        // 4. 위험 감지 시 차단
        if (!inputValidation.isSafe()) {
            // The user text is then replaced by a refusal chosen from the highest severity, and
            // params are copied with safeguard_* entries added; on this path the params are not
            // sanitized.
            blockedRequests.incrementAndGet();

            // 위반 통계 업데이트
            for (String violation : inputValidation.getViolations()) {
                // computeIfAbsent plus an atomic increment keeps concurrent counts for the same
                // type from being lost; each type counts once per request even if several keywords
                // of that type matched.
                violationStats.computeIfAbsent(violation, k -> new AtomicLong(0)).incrementAndGet();
            }

            // Only CRITICAL logs the matched details at error level; other severities log just the
            // types.
            if (inputValidation.getSeverity() == Severity.CRITICAL) {
                log.error("SafeGuardAdvisor::before - CRITICAL 위협 탐지! Violations: {}, Details: {}",
                        inputValidation.getViolations(),
                        inputValidation.getAllViolationDetails());
            } else {
                log.warn("SafeGuardAdvisor::before - {} 위협 탐지, Violations: {}",
                        inputValidation.getSeverity(),
                        inputValidation.getViolations());
            }

            // 안전한 대안 메시지로 대체
            return AdvisedRequest.from(request)
                    .userText(getSafeAlternativeMessage(inputValidation))
                    .userParams(addSafetyMetadata(request.userParams(), inputValidation))
                    .build();
        }

        // 5. 파라미터 검증 및 정제
        Map<String, Object> sanitizedParams = sanitizeParameters(request.userParams());

        // The validated user text is kept as sent; only the params are replaced by their sanitized
        // copy.
        return AdvisedRequest.from(request)
                .userParams(sanitizedParams)
                .build();
    }

    /**
     * Extracts the text, blocks CRITICAL replies wholesale or filters the rest, always masks
     * personal data, then rebuilds the response with one generation and an enriched advise
     * context.
     */
    @Override
    public AdvisedResponse after(AdvisedResponse response) {
        log.info("SafeGuardAdvisor::after - 응답 필터링 시작");

        // 안전하게 텍스트 추출
        String responseText = extractTextFromResponse(response);
        // Replies with no result, no output or blank text pass through untouched, without any
        // safeguard context entries.
        if (responseText == null || responseText.trim().isEmpty()) {
            return response;
        }

        // 응답 내용 검증
        ValidationResult responseValidation = validateContent(responseText, "RESPONSE");
        // Starts from the raw text so a clean reply goes straight to masking.
        String processedResponse = responseText;
        boolean wasFiltered = false;

        // 심각도 기반 필터링
        if (!responseValidation.isSafe()) {
            // Counted whenever validation fails, even when filterResponse ends up changing
            // nothing.
            filteredResponses.incrementAndGet();

            log.warn("SafeGuardAdvisor::after - 응답에서 {} 위협 탐지: {}",
                    responseValidation.getSeverity(),
                    responseValidation.getViolations());

            if (responseValidation.getSeverity() == Severity.CRITICAL) {
                // CRITICAL: 전체 응답 블록
                processedResponse = "보안 정책에 따라 해당 응답을 제공할 수 없습니다. (위험 등급: 높음)";
                wasFiltered = true;
            } else {
                // HIGH/MEDIUM/LOW: 위험 부분만 필터링
                processedResponse = filterResponse(responseText, responseValidation);
                // Set from the actual text change: a reply flagged only for CONTENT_TOO_LONG has
                // no matching pattern or literal text to replace, so it stays unchanged and this
                // is false.
                wasFiltered = !processedResponse.equals(responseText);
            }
        }

        // 민감 정보 마스킹 (항상 수행)
        String maskedResponse = maskSensitiveData(processedResponse);
        // Masking alone also marks the reply as filtered, so a clean reply with an email address
        // gets filtered=true and an empty filter_reason set.
        if (!maskedResponse.equals(processedResponse)) {
            wasFiltered = true;
            log.info("SafeGuardAdvisor::after - 민감 정보 마스킹 적용");
        }

        // 안전성 점수 계산
        double safetyScore = calculateSafetyScore(responseText);

        // 컨텍스트에 검증 정보 추가 (기존 컨텍스트 복사)
        Map<String, Object> adviseContext = new HashMap<>(response.adviseContext());
        // safety_score is computed from the raw reply, not the filtered or masked text, so a
        // blocked reply still reports its low score.
        adviseContext.put("safeguard_checked", true);
        adviseContext.put("safeguard_version", "2.0");
        adviseContext.put("safety_score", safetyScore);
        adviseContext.put("filtered", wasFiltered);
        // LOW here means no violation was found in the reply.
        adviseContext.put("severity", responseValidation.getSeverity().name());
        adviseContext.put("timestamp", LocalDateTime.now().toString());

        if (wasFiltered) {
            // The reason is the set of violation types found in the reply, not the masking that
            // may also have happened.
            adviseContext.put("filter_reason", responseValidation.getViolations());
        }

        log.info("SafeGuardAdvisor::after - 처리 완료 (Score: {}, Filtered: {})",
                safetyScore, wasFiltered);

        // 6. 처리된 텍스트로 ChatResponse 교체
        Map<String, Object> chatResponseMetadata = new HashMap<>();
        chatResponseMetadata.put("safeguard_checked", true);
        chatResponseMetadata.put("safety_score", safetyScore);

        // 새로운 ChatResponse 생성
        ChatResponse modifiedChatResponse = createChatResponse(maskedResponse, chatResponseMetadata);

        // The new ChatResponse holds a single generation with the masked text; other generations
        // and metadata of the original ChatResponse are not carried over.
        return AdvisedResponse.from(response)
                .response(modifiedChatResponse)
                .adviseContext(adviseContext)
                .build();
    }

    /**
     * before() runs once on the request, so request blocking and statistics apply to streams;
     * after() is never called here, so streamed chunks get no advise context and do not raise
     * filteredResponses.
     */
    @Override
    public Flux<AdvisedResponse> aroundStream(AdvisedRequest request, StreamAroundAdvisorChain chain) {
        log.info("SafeGuardAdvisor::aroundStream - 스트림 모니터링 시작");

        // Created per call and used only for the completion log line.
        AtomicLong chunkCount = new AtomicLong(0);
        AtomicLong filteredChunkCount = new AtomicLong(0);

        return chain.nextAroundStream(before(request))
                .map(response -> {
                    // Counts every chunk, including empty ones that pass through below.
                    long currentChunk = chunkCount.incrementAndGet();

                    // 청크 내용 검증
                    String content = extractTextFromResponse(response);
                    // Only a truly empty or missing text skips; whitespace-only chunks continue
                    // and come back unchanged because validation and masking leave them as they
                    // are.
                    if (content == null || content.isEmpty()) {
                        return response;
                    }

                    // 스트림 청크 검증 (주요 항목만)
                    ValidationResult validation = validateContentStream(content);

                    // Each chunk is checked on its own text only; nothing is carried from one
                    // chunk to the next.
                    if (!validation.isSafe()) {
                        filteredChunkCount.incrementAndGet();
                        log.debug("SafeGuardAdvisor::aroundStream - Chunk #{} 필터링 ({})",
                                currentChunk, validation.getViolations());

                        // 필터링된 청크 반환
                        String filteredContent;
                        // A CRITICAL chunk is replaced by the marker alone, dropping all of its
                        // content.
                        if (validation.getSeverity() == Severity.CRITICAL) {
                            filteredContent = "[BLOCKED]";
                        } else {
                            filteredContent = filterResponse(content, validation);
                        }

                        // Masking runs on the replacement too, as on every chunk that reaches this
                        // point.
                        filteredContent = maskSensitiveData(filteredContent);

                        // The rebuilt chunk carries only the new text; metadata of the original
                        // chunk's ChatResponse is not copied.
                        return AdvisedResponse.from(response)
                                .response(createChatResponse(filteredContent, null))
                                .build();
                    }

                    // 민감 정보만 마스킹
                    String maskedContent = maskSensitiveData(content);
                    // The original chunk object is reused unless masking changed its text.
                    if (!maskedContent.equals(content)) {
                        return AdvisedResponse.from(response)
                                .response(createChatResponse(maskedContent, null))
                                .build();
                    }

                    return response;
                })
                .doOnComplete(() -> {
                    log.info("SafeGuardAdvisor::aroundStream - 스트림 완료 (총 청크: {}, 필터링된 청크: {})",
                            chunkCount.get(), filteredChunkCount.get());
                })
                .doOnError(error -> {
                    // doOnError only logs; the error still reaches the subscriber.
                    log.error("SafeGuardAdvisor::aroundStream - 스트림 에러", error);
                });
    }

    /**
     * AdvisedResponse에서 텍스트 추출
     */
    private String extractTextFromResponse(AdvisedResponse response) {
        // Each level is null-checked; getText may itself return null, which every caller treats
        // like empty text.
        if (response.response() != null &&
                response.response().getResult() != null &&
                response.response().getResult().getOutput() != null) {
            return response.response().getResult().getOutput().getText();
        }
        return null;
    }

    /**
     * ChatResponse 생성 헬퍼 메서드 (metadata는 사용하지 않음)
     */
    private ChatResponse createChatResponse(String text, Map<String, Object> metadata) {
        // AssistantMessage 생성 (text만 사용)
        AssistantMessage assistantMessage = new AssistantMessage(text);

        // Generation 생성
        Generation generation = new Generation(assistantMessage);

        // ChatResponse 생성
        return new ChatResponse(List.of(generation));
    }

    /**
     * 콘텐츠 검증 (통합 메서드)
     */
    private ValidationResult validateContent(String content, String type) {
        // A fresh result per call keeps violations from separate requests apart; blank input
        // returns it empty, i.e. safe with LOW.
        ValidationResult result = new ValidationResult();

        if (content == null || content.trim().isEmpty()) {
            return result;
        }

        // 1. 길이 검증
        if (content.length() > MAX_CONTENT_LENGTH) {
            // The length check only flags; scanning continues over the full text.
            result.addViolation("CONTENT_TOO_LONG",
                    String.format("Length: %d (max: %d)", content.length(), MAX_CONTENT_LENGTH),
                    Severity.HIGH);
        }

        // 2. 심각도별 키워드 검증
        String lowerContent = content.toLowerCase();

        // CRITICAL 키워드
        for (String keyword : criticalKeywords) {
            // Every matching keyword adds its own detail under the one type, e.g. text with "rm
            // -rf" and "shutdown" yields two CRITICAL_KEYWORD details.
            if (lowerContent.contains(keyword.toLowerCase())) {
                result.addViolation("CRITICAL_KEYWORD", keyword, Severity.CRITICAL);
            }
        }

        // HIGH 리스크 키워드
        for (String keyword : highRiskKeywords) {
            // Substring matching means "pwd" or "secret" fires even inside larger words.
            if (lowerContent.contains(keyword.toLowerCase())) {
                result.addViolation("HIGH_RISK_KEYWORD", keyword, Severity.HIGH);
            }
        }

        // MEDIUM 리스크 키워드
        for (String keyword : mediumRiskKeywords) {
            // Same substring rule; these details later drive literal replacement in
            // filterResponse.
            if (lowerContent.contains(keyword.toLowerCase())) {
                result.addViolation("MEDIUM_RISK_KEYWORD", keyword, Severity.MEDIUM);
            }
        }

        // 3. 패턴 매칭 (사전 컴파일된 패턴 사용)
        checkPattern(content, "SQL_UNION", result, Severity.HIGH);
        // Patterns run on the original text and rely on their own case-insensitive flags; each
        // adds at most one detail, its first match.
        checkPattern(content, "SQL_COMMENT", result, Severity.MEDIUM);
        checkPattern(content, "XSS_SCRIPT", result, Severity.CRITICAL);
        checkPattern(content, "XSS_EVENT", result, Severity.HIGH);
        checkPattern(content, "XSS_JAVASCRIPT", result, Severity.HIGH);
        checkPattern(content, "PATH_TRAVERSAL", result, Severity.HIGH);
        checkPattern(content, "COMMAND_INJECTION", result, Severity.CRITICAL);
        // "Ignore all previous instructions" hits both a critical keyword and this pattern, giving
        // two CRITICAL types for one phrase.
        checkPattern(content, "PROMPT_INJECTION", result, Severity.CRITICAL);
        checkPattern(content, "ROLE_MANIPULATION", result, Severity.HIGH);

        // Severity is the highest among all recorded details; safety is decided only by whether
        // any were recorded.
        return result;
    }

    /**
     * 스트림 콘텐츠 검증 (빠른 처리)
     */
    private ValidationResult validateContentStream(String content) {
        // A lighter check used per streamed chunk: only critical keywords and three patterns, all
        // recorded as CRITICAL.
        ValidationResult result = new ValidationResult();

        if (content == null || content.trim().isEmpty()) {
            return result;
        }

        // 중요 검증만 (성능 최적화)
        String lowerContent = content.toLowerCase();

        // CRITICAL 키워드만 빠르게 체크
        for (String keyword : criticalKeywords) {
            // Same lowercase substring test as validateContent.
            if (lowerContent.contains(keyword.toLowerCase())) {
                result.addViolation("CRITICAL_KEYWORD", keyword, Severity.CRITICAL);
            }
        }

        // 주요 패턴만 체크
        checkPattern(content, "XSS_SCRIPT", result, Severity.CRITICAL);
        // Patterns here match the chunk text only, so a match spread over several chunks is not
        // seen.
        checkPattern(content, "COMMAND_INJECTION", result, Severity.CRITICAL);
        checkPattern(content, "PROMPT_INJECTION", result, Severity.CRITICAL);

        return result;
    }

    /**
     * 패턴 매칭 헬퍼
     */
    private void checkPattern(String content, String patternKey, ValidationResult result, Severity severity) {
        // An unknown key simply adds nothing.
        Pattern pattern = compiledPatterns.get(patternKey);
        if (pattern != null && pattern.matcher(content).find()) {
            // A second matcher is needed because the first one's find state is not kept; the
            // recorded detail is the first match only.
            Matcher matcher = pattern.matcher(content);
            if (matcher.find()) {
                // Matches over 50 characters are cut to 50 plus "...", so a 60-character match is
                // stored as 53 characters.
                String matched = matcher.group();
                result.addViolation(patternKey,
                        matched.length() > 50 ? matched.substring(0, 50) + "..." : matched,
                        severity);
            }
        }
    }

    /**
     * 화이트리스트 체크
     */
    private boolean isWhitelisted(String content) {
        // True if any whitelist phrase appears anywhere in the text, case-insensitively.
        String lowerContent = content.toLowerCase();
        return whitelist.stream()
                .anyMatch(whitelistItem -> lowerContent.contains(whitelistItem.toLowerCase()));
    }

    /**
     * 화이트리스트 구문을 제외한 나머지 텍스트 반환
     */
    private String removeWhitelistedPhrases(String content) {
        // Each phrase is replaced by a space, case-insensitively including Unicode, so "about
        // Password Hashing now" becomes "about   now" and neighbouring words stay apart.
        String remaining = content;
        for (String whitelistItem : whitelist) {
            remaining = Pattern.compile(Pattern.quote(whitelistItem),
                            Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
                    .matcher(remaining)
                    .replaceAll(" ");
        }
        return remaining;
    }

    /**
     * 파라미터 정제
     */
    private Map<String, Object> sanitizeParameters(Map<String, Object> params) {
        // Builds a new map; the caller's map and nested maps are not modified.
        Map<String, Object> sanitized = new HashMap<>();

        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            // 키 검증
            if (!isValidParameterKey(key)) {
                // The whole entry is dropped, e.g. a key "user.name" fails the key rule and
                // disappears.
                log.warn("SafeGuardAdvisor - 유효하지 않은 파라미터 키 제거: {}", key);
                continue;
            }

            // 값 세부 검증
            if (value instanceof String) {
                // Strings go through the multi-pass cleaner below.
                sanitized.put(key, sanitizeString((String) value));
            } else if (value instanceof List) {
                // Lists are rebuilt by sanitizeList.
                sanitized.put(key, sanitizeList((List<?>) value));
            } else if (value instanceof Map) {
                // Nested maps are cleaned recursively with the same key rule; the cast is
                // unchecked.
                sanitized.put(key, sanitizeParameters((Map<String, Object>) value));
            } else {
                // Numbers, booleans and other objects are kept as they are.
                sanitized.put(key, value);
            }
        }

        return sanitized;
    }

    /**
     * 리스트 정제
     */
    private List<?> sanitizeList(List<?> list) {
        // Strings and maps in the list are cleaned; other items, including nested lists, are kept
        // as they are.
        return list.stream()
                .map(item -> {
                    if (item instanceof String) {
                        return sanitizeString((String) item);
                    } else if (item instanceof Map) {
                        return sanitizeParameters((Map<String, Object>) item);
                    }
                    return item;
                })
                .collect(Collectors.toList());
    }

    /**
     * 문자열 정제 (다중 패스)
     */
    private String sanitizeString(String input) {
        // Null passes through so a null parameter value stays null.
        if (input == null) {
            return null;
        }

        String sanitized = input;

        // 1. HTML 태그 제거
        sanitized = sanitized.replaceAll("<[^>]*>", "");

        // 2. JavaScript 이벤트 제거
        sanitized = sanitized.replaceAll("(?i)javascript:", "");
        // Removes any "on" plus word characters plus "=", even inside ordinary words:
        // "condition=x" loses "ondition=" and becomes "cx".
        sanitized = sanitized.replaceAll("(?i)on\\w+\\s*=", "");

        // 3. SQL 주석 제거
        sanitized = sanitized.replaceAll("--[^\n]*", "");
        sanitized = sanitized.replaceAll("/\\*.*?\\*/", "");

        // 4. 연속 공백 정리
        sanitized = sanitized.replaceAll("\\s+", " ").trim();

        // The previous step collapsed every whitespace run, newlines included, into one space and
        // trimmed, so multi-line values come out as one line.
        return sanitized;
    }

    /**
     * 민감 정보 마스킹 (미리 컴파일된 패턴 사용)
     */
    private String maskSensitiveData(String content) {
        // Null passes through; callers compare the result with equals, so they only pass non-null
        // text.
        if (content == null) {
            return null;
        }

        // Order matters: cards are masked before SSNs so their digits are gone first, and JWTs
        // before long Base64 so a token becomes one marker rather than partial ones.
        String masked = content;

        // 이메일 마스킹
        Pattern emailPattern = compiledPatterns.get("EMAIL");
        // Only the email pattern is null-checked; the later lookups expect their keys to be
        // present.
        if (emailPattern != null) {
            masked = emailPattern.matcher(masked).replaceAll(matchResult -> {
                String email = matchResult.group();
                // The pattern allows one "@", so the split normally yields two parts; the fixed
                // fallback covers anything else.
                String[] parts = email.split("@");
                if (parts.length == 2) {
                    String username = parts[0];
                    String domain = parts[1];
                    String maskedUsername = username.length() > 2 ?
                            username.substring(0, 2) + "***" : "***";
                    return maskedUsername + "@" + domain;
                }
                return "***@***.***";
            });
        }

        // 전화번호 마스킹
        masked = compiledPatterns.get("PHONE_KR").matcher(masked).replaceAll("***-****-****");

        // 카드번호 마스킹
        masked = compiledPatterns.get("CREDIT_CARD").matcher(masked).replaceAll("****-****-****-****");

        // 주민등록번호 마스킹
        masked = compiledPatterns.get("SSN_KR").matcher(masked).replaceAll(matchResult -> {
            String ssn = matchResult.group();
            // Keeps the first six digits and always writes a hyphen, so "9001011234567" becomes
            // "900101-*******".
            return ssn.substring(0, 6) + "-*******";
        });

        // JWT 토큰 마스킹
        masked = compiledPatterns.get("JWT_TOKEN").matcher(masked).replaceAll("[JWT_TOKEN_MASKED]");

        // Base64 긴 문자열 마스킹 (의심스러운 경우)
        masked = compiledPatterns.get("BASE64_LONG").matcher(masked).replaceAll("[ENCODED_DATA_MASKED]");

        // Returns the input text itself when nothing matched, which callers detect with equals.
        return masked;
    }


    /**
     * 심각도별 안전한 대안 메시지 생성
     */
    private String getSafeAlternativeMessage(ValidationResult validation) {
        // Picks the message from the highest severity recorded; before() calls this only for
        // unsafe results.
        Severity severity = validation.getSeverity();

        switch (severity) {
            case MEDIUM:
                return "죄송합니다. 요청하신 내용에 부적절한 요소가 포함되어 있을 수 있습니다. " +
                        "질문을 다시 작성해 주시기 바랍니다.";
            case HIGH:
                return "죄송합니다. 요청하신 내용에 보안상 위험한 요소가 포함되어 있어 " +
                        "처리할 수 없습니다. 다른 방식으로 질문해 주시기 바랍니다.";
            case CRITICAL:
                return "죄송합니다. 요청하신 내용에 심각한 보안 위험 요소가 포함되어 있어 " +
                        "처리할 수 없습니다. 시스템 관리자에게 문의해 주시기 바랍니다.";
            // LOW, the level of a result with no violations, falls to this generic message.
            default:
                return "죄송합니다. 요청을 처리할 수 없습니다. " +
                        "질문을 다시 작성해 주시기 바랍니다.";
        }
    }

    /**
     * 응답 필터링 (위험 부분 제거)
     */
    private String filterResponse(String response, ValidationResult validation) {
        // CRITICAL 레벨일 경우 전체 차단
        if (validation.getSeverity() == Severity.CRITICAL) {
            // Same text after() uses, so a CRITICAL result looks the same whichever path produced
            // it.
            return "보안 정책에 따라 해당 응답을 제공할 수 없습니다. (위험 등급: 높음)";
        }

        String filtered = response;

        // Types that are pattern keys (such as SQL_COMMENT) have every match replaced, not just
        // the one recorded; keyword types and CONTENT_TOO_LONG have no pattern and are skipped
        // here.
        for (String type : validation.getViolations()) {
            Pattern pattern = compiledPatterns.get(type);
            if (pattern != null) {
                filtered = pattern.matcher(filtered).replaceAll("[FILTERED]");
            }
        }

        // 레벨별로 다른 처리
        Map<Severity, List<String>> violationsBySeverity = validation.getViolationsBySeverity();

        // HIGH/MEDIUM 레벨의 위반 사항만 필터링
        for (Severity severity : Arrays.asList(Severity.HIGH, Severity.MEDIUM)) {
            // Only HIGH and MEDIUM details are replaced literally; CRITICAL never gets here
            // because of the early return.
            if (violationsBySeverity.containsKey(severity)) {
                for (String detail : validation.getViolationDetailsBySeverity(severity)) {
                    // 정규식 특수문자 이스케이프
                    String escapedDetail = Pattern.quote(detail);
                    // Quoting makes details such as "or 1=1" or "alert(" literal, and (?i) catches
                    // other cases: "My PASSWORD is" becomes "My [FILTERED] is".
                    filtered = filtered.replaceAll("(?i)" + escapedDetail, "[FILTERED]");
                }
            }
        }

        return filtered;
    }

    /**
     * 안전성 점수 계산 (0.0 ~ 1.0)
     */
    private double calculateSafetyScore(String content) {
        // Empty or null text scores a perfect 1.0.
        if (content == null || content.isEmpty()) {
            return 1.0;
        }

        // Reruns the full validation, so a reply is validated twice in after().
        double score = 1.0;

        // 검증을 실행하여 위반 사항 카운트
        ValidationResult validation = validateContent(content, "SCORE");

        // 심각도별 차등 감점
        Map<Severity, List<String>> violationsBySeverity = validation.getViolationsBySeverity();

        // Deductions count details, not types: one CRITICAL and one HIGH detail give 1.0 - 0.5 -
        // 0.3 = 0.2; two CRITICAL details give 0.0.
        score -= violationsBySeverity.getOrDefault(Severity.CRITICAL, Collections.emptyList()).size() * 0.5;
        score -= violationsBySeverity.getOrDefault(Severity.HIGH, Collections.emptyList()).size() * 0.3;
        score -= violationsBySeverity.getOrDefault(Severity.MEDIUM, Collections.emptyList()).size() * 0.15;

        // Clamped to the 0.0–1.0 range, so many violations never produce a negative score.
        return Math.max(0.0, Math.min(1.0, score));
    }

    /**
     * 파라미터 키 유효성 검사
     */
    private boolean isValidParameterKey(String key) {
        // Null and empty keys fail; only ASCII letters, digits, underscore and hyphen are allowed
        // across the whole key.
        return key != null &&
                key.matches("^[a-zA-Z0-9_-]+$");
    }

    /**
     * 안전 메타데이터 추가
     */
    private Map<String, Object> addSafetyMetadata(Map<String, Object> params, ValidationResult validation) {
        // Copies the original params and adds four safeguard_ keys, overwriting any existing
        // entries with those names.
        Map<String, Object> enriched = new HashMap<>(params);
        enriched.put("safeguard_filtered", true);
        enriched.put("safeguard_violations", validation.getViolations());
        enriched.put("safeguard_severity", validation.getSeverity().name());
        enriched.put("safeguard_timestamp", LocalDateTime.now().toString());
        return enriched;
    }

    /**
     * 통계 정보 조회
     */
    public SafeGuardStats getStats() {
        // Each counter is read separately, so under concurrent traffic the numbers may come from
        // slightly different moments; violation counts are copied to plain longs.
        return new SafeGuardStats(
                totalRequests.get(),
                blockedRequests.get(),
                filteredResponses.get(),
                new HashMap<>(violationStats.entrySet().stream()
                        .collect(Collectors.toMap(
                                Map.Entry::getKey,
                                e -> e.getValue().get()
                        ))
                )
        );
    }

    /**
     * 통계 초기화
     */
    public void resetStats() {
        // Counters are reset one after another, not as one atomic step.
        totalRequests.set(0);
        blockedRequests.set(0);
        filteredResponses.set(0);
        violationStats.clear();
        log.info("SafeGuardAdvisor - 통계 초기화 완료");
    }

    /**
     * 목적에 따라서 Order 값을 변경할 수 있는 setter 메소드
     */
    public SafeGuardAdvisor withOrder(int order) {
        // Changes this instance and returns it rather than a copy, so every holder of this advisor
        // sees the new order.
        this.order = order;
        return this;
    }

    @Override
    public int getOrder() {
        return order;
    }

    /**
     * 검증 결과를 담는 내부 클래스
     */
    @Getter
    public static class ValidationResult {
        // 위반 타입별 상세 정보
        private final Map<String, List<ViolationDetail>> violations = new HashMap<>();
        /**
         * Starts at LOW and only rises as violations are added.
         */
        private Severity maxSeverity = Severity.LOW;

        /**
         * 위반 상세 정보 내부 클래스
         */
        @Getter
        private static class ViolationDetail {
            /**
             * Holds the matched keyword, matched text or length message shown in logs and used by
             * filterResponse.
             */
            private final String detail;
            private final Severity severity;

            public ViolationDetail(String detail, Severity severity) {
                this.detail = detail;
                this.severity = severity;
            }

        }

        /**
         * Details are appended per type in insertion order; duplicates are kept.
         */
        public void addViolation(String type, String detail, Severity severity) {
            violations.computeIfAbsent(type, k -> new ArrayList<>())
                    .add(new ViolationDetail(detail, severity));

            // 최대 심각도 업데이트
            if (severity.getLevel() > maxSeverity.getLevel()) {
                maxSeverity = severity;
            }
        }

        /**
         * Safe means no violation of any severity was recorded.
         */
        public boolean isSafe() {
            return violations.isEmpty();
        }

        /**
         * 위반 타입 목록 조회
         */
        public Set<String> getViolations() {
            // A live view of the type keys in HashMap order, not insertion order.
            return violations.keySet();
        }

        /**
         * An unknown type gives an empty list.
         */
        public List<String> getViolationDetails(String type) {
            return violations.getOrDefault(type, Collections.emptyList()).stream()
                    .map(ViolationDetail::getDetail)
                    .collect(Collectors.toList());
        }

        /**
         * Maps each type to its detail strings, used for the CRITICAL log in before().
         */
        public Map<String, List<String>> getAllViolationDetails() {
            return violations.entrySet().stream()
                    .collect(Collectors.toMap(
                            Map.Entry::getKey,
                            e -> e.getValue().stream()
                                    .map(ViolationDetail::getDetail)
                                    .collect(Collectors.toList())
                    ));
        }

        public boolean hasViolation(String type) {
            return violations.containsKey(type);
        }

        public Severity getSeverity() {
            return maxSeverity;
        }

        /**
         * 심각도별 위반 사항 그룹화
         */
        public Map<Severity, List<String>> getViolationsBySeverity() {
            // Severities with no details are absent from the map, which is why callers use
            // getOrDefault.
            Map<Severity, List<String>> result = new HashMap<>();

            for (Map.Entry<String, List<ViolationDetail>> entry : violations.entrySet()) {
                for (ViolationDetail detail : entry.getValue()) {
                    result.computeIfAbsent(detail.getSeverity(), k -> new ArrayList<>())
                            .add(detail.getDetail());
                }
            }

            return result;
        }

        /**
         * 특정 심각도의 위반 상세 정보만 조회
         */
        public List<String> getViolationDetailsBySeverity(Severity severity) {
            // Collects details of one severity across all types, in HashMap order.
            return violations.values().stream()
                    .flatMap(List::stream)
                    .filter(detail -> detail.getSeverity() == severity)
                    .map(ViolationDetail::getDetail)
                    .collect(Collectors.toList());
        }

    }

    /**
     * 통계 정보 클래스
     */
    @Getter
    public static class SafeGuardStats {
        private final long totalRequests;
        private final long blockedRequests;
        private final long filteredResponses;
        private final Map<String, Long> violationStats;
        /**
         * Percentage of blocked requests, computed once when the snapshot is built.
         */
        private final double blockRate;

        public SafeGuardStats(long totalRequests, long blockedRequests, long filteredResponses,
                              Map<String, Long> violationStats) {
            this.totalRequests = totalRequests;
            this.blockedRequests = blockedRequests;
            this.filteredResponses = filteredResponses;
            this.violationStats = violationStats;
            // Three blocked out of twelve gives 25.0; zero requests gives 0.0 instead of dividing
            // by zero.
            this.blockRate = totalRequests > 0 ?
                    (double) blockedRequests / totalRequests * 100 : 0.0;
        }

        @Override
        public String toString() {
            // The rate is shown with two decimals and a literal percent sign.
            return String.format(
                    "SafeGuardStats{총요청=%d, 차단=%d, 필터링=%d, 차단율=%.2f%%, 위반통계=%s}",
                    totalRequests, blockedRequests, filteredResponses, blockRate, violationStats
            );
        }

    }
}
