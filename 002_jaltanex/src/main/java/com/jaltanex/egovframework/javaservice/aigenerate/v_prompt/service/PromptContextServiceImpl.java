package com.jaltanex.egovframework.javaservice.aigenerate.v_prompt.service;

import com.jaltanex.egovframework.javaservice.aigenerate.l_query.model.UserQueryDTO;
import com.jaltanex.egovframework.javaservice.aigenerate.ll_rag.model.RagResultVO;
import com.jaltanex.egovframework.javaservice.aigenerate.ll_rag.service.RagService;
import com.jaltanex.egovframework.javaservice.aigenerate.lll_keyword.model.KeywordResultVO;
import com.jaltanex.egovframework.javaservice.aigenerate.lll_keyword.service.KeywordService;
import com.jaltanex.egovframework.javaservice.aigenerate.lv_searchengine.model.SearchEngineDocumentVO;
import com.jaltanex.egovframework.javaservice.aigenerate.lv_searchengine.service.SearchEngineService;
import com.jaltanex.egovframework.javaservice.aigenerate.v_prompt.model.PromptContextVO;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * @description PromptContextService 인터페이스 구현체
 *              아래 3개 서비스를 순차 호출하여 결과를 PromptContextVO 로 통합한다.
 *
 *              1. RagService.search()             → 유사 질의응답 검색 결과
 *              2. KeywordService.extract()         → RAG 답변으로부터 키워드 추출
 *              3. SearchEngineService.search()     → 추출 키워드 기반 엔진 문서 검색
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class PromptContextServiceImpl implements PromptContextService {

    /**
     * [LL] RAG 유사 질의응답 검색 서비스
     */
    private final RagService ragService;

    /**
     * [LLL] RAG 답변 기반 키워드 추출 서비스
     */
    private final KeywordService keywordService;

    /**
     * [LV] 추출 키워드 기반 검색 엔진 조회 서비스
     */
    private final SearchEngineService searchEngineService;

    /**
     * RAG 검색 시 참조 문서 최대 수
     */
    private static final int RAG_TOP_K = 2;

    /**
     * RAG 검색 시 최소 유사도 임계값
     */
    private static final double RAG_THRESHOLD = 0.7;

    /**
     * @description RAG 유사 결과 → 키워드 추출 → 검색 엔진 문서 조회 순서로 호출 후
     *              PromptContextVO 로 통합하여 반환한다.
     *              ragService 호출 시 queryText 를 담은 익명 UserQueryDTO 를 생성하여 전달한다.
     *
     * @param queryText    사용자 원본 질의 텍스트
     * @param keywordCount LLL 키워드 추출 시 요청 키워드 수
     * @return PromptContextVO 통합 컨텍스트 결과
     */
    @Override
    public PromptContextVO build(String queryText, int keywordCount) {

        log.info("PromptContextServiceImpl :: build 시작 | queryText={}, keywordCount={}", queryText, keywordCount);

        // -------------------------------------------------------------------------
        // 1. LL - RAG 유사 질의응답 검색
        //    RagService.search() 는 UserQueryDTO 를 인자로 사용하므로
        //    queryText 를 담은 익명 UserQueryDTO 를 생성하여 전달한다.
        // -------------------------------------------------------------------------
        log.info("PromptContextServiceImpl :: [1/3] RAG 유사 검색");

        UserQueryDTO queryDTO = buildAnonymousQuery(queryText);
        // Asks for at most RAG_TOP_K (2) results at or above RAG_THRESHOLD (0.7) similarity. Fewer
        // results, or none, are possible.
        List<RagResultVO> ragResults = ragService.search(queryDTO, RAG_TOP_K, RAG_THRESHOLD);

        // size() is called here before mergeRagContents sees the list, so ragService.search must
        // return a non-null list.
        log.info("PromptContextServiceImpl :: RAG 결과 수={}", ragResults.size());

        // -------------------------------------------------------------------------
        // 2. LLL - RAG 답변 기반 키워드 추출
        //    RAG 결과가 없어도 queryText 로 키워드 추출을 시도한다.
        // -------------------------------------------------------------------------
        log.info("PromptContextServiceImpl :: [2/3] Keyword 추출 (keywordCount={})", keywordCount);

        // RAG 결과의 content를 합쳐 키워드 추출에 전달할 답변 텍스트로 변환
        String ragAnswerText = mergeRagContents(ragResults);

        // With no usable RAG content, ragAnswerText is "", and extraction rests on queryText
        // alone.
        KeywordResultVO keywordResult = keywordService.extract(queryText, ragAnswerText, keywordCount);
        // keywordResult and its keyword list must be non-null, because keywords.size() is called
        // in the final log line.
        List<String> keywords = keywordResult.getKeywords();

        log.info("PromptContextServiceImpl :: Keyword 추출 결과={}", keywords);

        // -------------------------------------------------------------------------
        // 3. LV - 추출 키워드 기반 검색 엔진 문서 조회
        //    keywords 가 비어있으면 SearchEngineService 내부에서 빈 목록을 반환한다.
        // -------------------------------------------------------------------------
        log.info("PromptContextServiceImpl :: [3/3] SearchEngine 검색 | keywords={}", keywords);

        // An empty keyword list skips the engine call and yields an immutable empty list.
        List<SearchEngineDocumentVO> searchDocuments = searchEngineService.search(keywords);

        log.info("PromptContextServiceImpl :: SearchEngine 결과 수={}", searchDocuments.size());

        // -------------------------------------------------------------------------
        // 결과 통합하여 PromptContextVO 반환
        // -------------------------------------------------------------------------
        PromptContextVO context = PromptContextVO.builder()
                .queryText(queryText)
                .ragResults(ragResults)
                .keywords(keywords)
                .searchDocuments(searchDocuments)
                .build();

        log.info("PromptContextServiceImpl :: build 완료 | queryText={}, rag={}, keyword={}, docs={}",
                queryText, ragResults.size(), keywords.size(), searchDocuments.size());

        // The context holds the same list instances produced above, not copies.
        return context;
    }

    /**
     * @description queryText 로 익명 UserQueryDTO 를 생성하여 반환한다.
     *              RagService.search() 호출 시 UserQueryDTO 를 인자로 요구하므로
     *              queryText 만 담아 전달하기 위해 사용한다.
     *
     * @param queryText 사용자 원본 질의 텍스트
     * @return UserQueryDTO queryText 만 담은 익명 DTO
     */
    private UserQueryDTO buildAnonymousQuery(String queryText) {
        // The anonymous subclass captures queryText and the enclosing service instance. Only these
        // three getters are overridden.
        return new UserQueryDTO() {

            /** @description 원본 질의 텍스트 반환 */
            @Override
            public String getQueryText() {
                return queryText;
            }

            /** @description v_prompt 경유 호출이므로 세션 ID는 고정값 사용 */
            @Override
            public String getSessionId() {
                // Every call through this path shares the same session ID, so RAG calls from here
                // cannot be told apart by session.
                return "prompt-context";
            }

            /** @description 기본 언어는 한국어로 고정 */
            @Override
            public String getLanguage() {
                // The language is always "ko", whatever the language of queryText.
                return "ko";
            }
        };
    }

    /**
     * @description RAG 유사 결과 목록의 content를 하나의 문자열로 합쳐 반환한다.
     *              KeywordService.extract() 의 ragAnswerText 파라미터로 전달된다.
     *              결과가 없으면 빈 문자열을 반환한다.
     *
     * @param ragResults RAG 유사 질의응답 결과 목록
     * @return 합쳐진 RAG 답변 텍스트 (결과 없으면 빈 문자열)
     */
    private String mergeRagContents(List<RagResultVO> ragResults) {

        if (ragResults == null || ragResults.isEmpty()) {
            return "";
        }

        // Null and blank contents are dropped, and the rest are joined in list order with a blank
        // line between them. For example, ["A", " ", "B"] becomes "A\n\nB". If every content is
        // blank, the result is "".
        return ragResults.stream()
                .map(RagResultVO::getContent)
                .filter(content -> content != null && !content.isBlank())
                .reduce((a, b) -> a + "\n\n" + b)
                .orElse("");
    }
}
