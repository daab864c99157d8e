package com.jaltanex.egovframework.javaservice.aigenerate.lll_keyword.service;

import com.jaltanex.egovframework.javaservice.aigenerate.lll_keyword.model.KeywordResultVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.ai.chat.client.ChatClient;
import org.springframework.ai.chat.model.ChatModel;
import org.springframework.stereotype.Service;

/**
 * 키워드 추출 서비스 구현체
 *
 * <p>Spring AI ChatClient를 통해 LLM을 호출하여
 * 사용자 질의와 RAG 응답에서 핵심 주제어를 추출한다.</p>
 *
 * <pre>
 * 키워드 추출 흐름:
 *   1단계:
 *     query + "핵심 키워드 1개만" 지시 프롬프트 → LLM 호출 1회
 *     → primaryKeyword (첫 번째 단어만 추출하여 잡음 방지)
 *
 *   2단계 (count > 1인 경우):
 *     query + ragAnswer + "보조 키워드 (count-1)개" 지시 프롬프트 → LLM 호출 1회
 *     → secondaryKeywords (줄바꿈 파싱으로 혼입 방지)
 *
 *   3단계:
 *     keywords = [primaryKeyword] + secondaryKeywords (최대 count개)
 * </pre>
 *
 * <p>설계 원칙:</p>
 * <ul>
 *   <li>비동기 처리 없음 — 동기(synchronous)로 LLM을 호출한다.</li>
 *   <li>각 단계에서 LLM 응답 후 정제 로직을 적용하여
 *       불필요한 텍스트 혼입을 방지한다.</li>
 * </ul>
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class KeywordServiceImpl implements KeywordService {

    /** LLM 호출을 위한 ChatModel */
    private final ChatModel chatModel;

    /**
     * 1단계 프롬프트 - 핵심 주제어 1개 추출
     *
     * <p>"만 출력하세요" 제약과 첫 번째 단어 추출 로직을 결합하여
     * LLM이 부연 설명을 붙이더라도 안전하게 처리한다.</p>
     */
    private static final String PRIMARY_KEYWORD_PROMPT = """
                당신은 텍스트에서 핵심 주제어를 추출하는 전문가입니다.

                [사용자 질의]
                %s

                위 사용자 질의에서 가장 핵심이 되는 주제어를 한국어로 단어 1개만 답하세요.

                규칙:
                - 반드시 단어 1개만 출력하세요.
                - 조사, 어미, 문장부호를 붙이지 마세요.
                - 설명, 이유, 부가 내용을 절대 출력하지 마세요.
                - 출력 예시: 요구사항
                """;

    /**
     * 2단계 프롬프트 - 보조 키워드 추출
     *
     * <p>1단계의 핵심 주제어를 제외하고, 나머지 count-1개를 추출한다.
     * 각 라인에 키워드 1개씩만 출력하도록 강제하여 파싱 오류를 방지한다.</p>
     */
    private static final String SECONDARY_KEYWORDS_PROMPT = """
                당신은 텍스트에서 핵심 주제어를 추출하는 전문가입니다.

                [사용자 질의]
                %s

                [관련 응답]
                %s

                [제외할 키워드]
                %s

                위 사용자 질의와 관련 응답을 분석하여,
                제외할 키워드와 중복되지 않는 보조 주제어를 한국어로 정확히 %d개 추출하세요.

                규칙:
                - 반드시 %d개의 단어를 출력하세요.
                - 각 단어를 한 줄에 하나씩만 출력하세요.
                - 제외할 키워드와 동일하거나 유사한 단어는 출력하지 마세요.
                - 조사, 어미, 문장부호를 붙이지 마세요.
                - 번호, 설명, 이유, 부가 내용을 절대 출력하지 마세요.
                """;

    /**
     * 키워드 추출 실행
     *
     * <p>LLM 응답 정제 로직으로 잡음을 방지하여 키워드를 반환한다.</p>
     *
     * @param queryText 사용자 질의 원본
     * @param ragAnswer RAG가 생성한 문맥 컨텍스트
     * @param count     추출할 키워드 총 개수
     * @return 1단계 주제어 + 보조 키워드 (count개 이하)
     */
    @Override
    public KeywordResultVO extract(String queryText, String ragAnswer, int count) {
        log.info("KeywordServiceImpl :: extract 시작 | queryText={}, count={}", queryText, count);

        /* [1단계] 핵심 주제어 1개 추출 */
        String primaryKeyword = extractPrimaryKeyword(queryText);
        log.info("KeywordServiceImpl :: [1단계] primaryKeyword={}", primaryKeyword);

        /* count가 1 이하이면 2단계 없이 1단계 결과만 사용 */
        if (count <= 1) {
            // This branch also covers count 0 or negative, which still return the primary word. An
            // empty primary yields an empty list rather than [""].
            List<String> keywords = primaryKeyword.isBlank() ? List.of() : List.of(primaryKeyword);
            return KeywordResultVO.builder()
                    .queryText(queryText)
                    .ragAnswer(ragAnswer)
                    .count(count)
                    .primaryKeyword(primaryKeyword)
                    .keywords(keywords)
                    .build();
        }

        /* [2단계] 보조 키워드 count-1개 추출 */
        int secondaryCount = count - 1;
        // secondaryCount is at least 1 here. The primary goes into the prompt as the word to
        // exclude.
        List<String> secondaryKeywords = extractSecondaryKeywords(queryText, ragAnswer, primaryKeyword, secondaryCount);
        log.info("KeywordServiceImpl :: [2단계] secondaryKeywords={}", secondaryKeywords);

        /* [3단계] 최종 키워드 목록 합산 (중복 제거, count개 이하) */
        List<String> keywords = mergeKeywords(primaryKeyword, secondaryKeywords, count);

        log.info("KeywordServiceImpl :: extract 완료 | keywords={}", keywords);

        return KeywordResultVO.builder()
                .queryText(queryText)
                .ragAnswer(ragAnswer)
                .count(count)
                .primaryKeyword(primaryKeyword)
                .keywords(keywords)
                .build();
    }

    /**
     * [1단계] 핵심 주제어 1개 추출
     *
     * <p>LLM 호출 후 응답에서 첫 번째 단어만 추출한다.
     * 한글, 영문, 숫자 외 문자를 제거하여 순수 단어만 반환한다.</p>
     *
     * @param queryText 사용자 질의
     * @return 추출된 핵심 주제어 1개 (정제된 순수 단어)
     */
    private String extractPrimaryKeyword(String queryText) {
        String prompt = String.format(PRIMARY_KEYWORD_PROMPT, queryText);

        // A new ChatClient is built on the shared chatModel for each call, and the call blocks
        // until the reply arrives.
        ChatClient chatClient = ChatClient.builder(chatModel).build();
        String raw = chatClient.prompt()
                .user(prompt)
                .call()
                .content();

        return sanitizeSingleWord(raw);
    }

    /**
     * [2단계] 보조 키워드 count개 추출
     *
     * <p>1단계 주제어를 제외하고 중복되지 않는 보조 주제어를 count개 추출한다.
     * 응답을 줄바꿈 기준으로 파싱하여 개별 키워드를 추출한다.</p>
     *
     * @param queryText      사용자 질의 (컨텍스트 제공)
     * @param ragAnswer      RAG 응답 (풍부한 문맥 제공)
     * @param primaryKeyword 1단계에서 추출된 주제어 (중복 방지용)
     * @param count          추출할 보조 키워드 개수
     * @return 보조 키워드 목록 (count개 이하)
     */
    private List<String> extractSecondaryKeywords(
            String queryText,
            String ragAnswer,
            String primaryKeyword,
            int count) {

        // The argument order must follow the template: query, answer, excluded keyword, then count
        // twice for the two %d slots. A blank primaryKeyword leaves the excluded section empty.
        String prompt = String.format(
                SECONDARY_KEYWORDS_PROMPT,
                queryText,
                ragAnswer,
                primaryKeyword,
                count,
                count);

        ChatClient chatClient = ChatClient.builder(chatModel).build();
        String raw = chatClient.prompt()
                .user(prompt)
                .call()
                .content();

        return parseKeywords(raw, count);
    }

    /**
     * [3단계] 1단계 주제어 + 2단계 보조 키워드 합산
     *
     * <p>최종 키워드 목록을 구성한다:
     * 1단계 주제어를 첫 번째로 배치하고 나머지를 추가.
     * 중복 키워드는 LinkedHashSet으로 제거. count개로 제한한다.</p>
     *
     * @param primaryKeyword      1단계 주제어
     * @param secondaryKeywords   2단계 보조 키워드 목록
     * @param maxCount            최대 허용 개수 (count 파라미터 값)
     * @return 최종 키워드 목록 (중복 제거, maxCount개 이하)
     */
    private List<String> mergeKeywords(String primaryKeyword, List<String> secondaryKeywords, int maxCount) {
        /* LinkedHashSet으로 삽입 순서 유지 + 중복 제거 */
        LinkedHashSet<String> merged = new LinkedHashSet<>();

        /* 1단계 주제어를 항상 첫 번째로 추가 */
        if (!primaryKeyword.isBlank()) {
            // The primary is added first so the maxCount cap can never push it out. If it is
            // blank, all maxCount slots go to secondary keywords.
            merged.add(primaryKeyword);
        }

        /* 2단계 보조 키워드 추가 (maxCount 도달 시 중단) */
        for (String keyword : secondaryKeywords) {
            // The size is checked before each add. A secondary keyword equal to the primary is
            // silently dropped and takes no slot, so the result can be shorter than maxCount but
            // never longer.
            if (merged.size() >= maxCount) {
                break;
            }
            if (!keyword.isBlank()) {
                merged.add(keyword);
            }
        }

        // The copy keeps the LinkedHashSet insertion order, so the primary is always at index 0
        // when present.
        return new ArrayList<>(merged);
    }

    // ── 유틸리티 ──────────────────────────────────────────────────────────

    /**
     * LLM 응답에서 첫 번째 단어만 추출하여 정제한다.
     *
     * <p>처리 순서:
     * <ol>
     *   <li>앞뒤 여백 제거 후 줄바꿈을 공백으로 치환</li>
     *   <li>문자 필터링: 한글, 영문, 숫자, 공백 외 문자 제거</li>
     *   <li>공백 기준 첫 번째 토큰 추출</li>
     * </ol>
     *
     * @param raw LLM 응답 원문
     * @return 정제된 순수 단어 1개 (null이나 빈 문자열인 경우 빈 문자열 반환)
     */
    private String sanitizeSingleWord(String raw) {
        // Returns "" rather than null so that isBlank checks in extract and mergeKeywords never
        // see null. This check also covers a null content() result.
        if (raw == null || raw.isBlank()) {
            log.warn("KeywordServiceImpl :: sanitizeSingleWord | LLM 응답이 비어 있습니다.");
            return "";
        }
        // 1. 앞뒤 여백 제거 및 실제 줄바꿈을 공백으로 치환
        String trimmed = raw.trim();
        trimmed = trimmed.replaceAll("[\\r\\n]+", " ");

        // 2. 한글(가-힣), 영문(a-zA-Z), 숫자(0-9), 공백(\s) 외의 모든 문자 필터링
        trimmed = trimmed.replaceAll("[^가-힣a-zA-Z0-9\\s]", "");
        trimmed = trimmed.trim();

        // 3. 첫 번째 단어만 추출
        String firstWord = trimmed.split("\\s+")[0];
        // If filtering leaves nothing, split returns one empty element, so "" comes back instead
        // of an index error. For "키워드: 요구사항", the colon is dropped and the first token "키워드" is
        // returned.
        return firstWord;
    }

    /**
     * LLM 응답을 줄바꿈 및 특수 이스케이프 기준으로 파싱하여 키워드 목록을 반환한다.
     *
     * <p>실제 줄바꿈뿐 아니라 문자열로 들어온 이스케이프(\\n, \\r, \\t)도 구분자로 사용한다.
     * 각 라인에서 한글, 영문, 숫자 외 문자를 제거하고 빈 값을 필터링한다.</p>
     *
     * @param raw   LLM 응답 원문 (줄바꿈 기준 키워드 목록)
     * @param count 최대 반환 키워드 개수
     * @return 파싱된 키워드 목록 (빈 값 제외, count개 이하)
     */
    private List<String> parseKeywords(String raw, int count) {
        // An empty or null response yields an empty list, so the final result holds only the
        // primary keyword.
        if (raw == null || raw.isBlank()) {
            log.warn("KeywordServiceImpl :: parseKeywords | LLM 응답이 비어 있습니다.");
            return List.of();
        }

        // Splits on runs of real CR/LF and also on a literal backslash followed by n, r or t. For
        // example, "위험\n일정" with a literal backslash-n yields "위험" and "일정". Spaces inside a line
        // are then stripped, so "요구 사항" becomes "요구사항".
        return Arrays.stream(raw.split("[\\r\\n]+|\\\\[nrt]"))
                .map(String::trim)
                // 한글, 영문, 숫자가 아닌 모든 문자 제거
                .map(word -> word.replaceAll("[^가-힣a-zA-Z0-9]", ""))
                .filter(word -> !word.isBlank())
                .limit(count)
                .collect(Collectors.toList());
    }
}
