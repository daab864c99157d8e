/*
 * Makes the model read the question twice. before copies the user text into a template parameter
 * and swaps the text for a template that refers to that parameter twice. The response is left
 * alone. With the default template, "What is RAG?" renders as that line followed by "Read the
 * question again: What is RAG?". withOrder changes the order on the same instance and returns it,
 * so it is called before the advisor joins a chain.
 */
package com.jaltanex.api.sample.rereading;

import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.ai.chat.client.advisor.api.AdvisedRequest;
import org.springframework.ai.chat.client.advisor.api.AdvisedResponse;
import org.springframework.ai.chat.client.advisor.api.BaseAdvisor;

@Slf4j
// Re-Reading 기법을 사용하는 Advisor를 생성한다.
public class ReReadingAdvisor implements BaseAdvisor {
    // @formatter:off
    private static final String DEFAULT_RE2_ADVISE_TEMPLATE = """
            {re2_input_query}
            Read the question again: {re2_input_query}
            """;
    // @formatter:on

    private final String re2AdviseTemplate;

    private int order = 0;

    public ReReadingAdvisor() {
        this(DEFAULT_RE2_ADVISE_TEMPLATE);
    }

    /**
     * A custom template needs {re2_input_query}, because before replaces the user text outright
     * and only that placeholder brings the question back.
     */
    public ReReadingAdvisor(String re2AdviseTemplate) {
        this.re2AdviseTemplate = re2AdviseTemplate;
    }

    @Override
    public AdvisedRequest before(AdvisedRequest advisedRequest) {
        log.info("ReReadingAdvisor::before - advisedRequest: {}", advisedRequest);
        String inputQuery = advisedRequest.userText();
        log.info("ReReadingAdvisor::before - inputQuery: {}", inputQuery);
        // 사용자 입력(inputQuery)을 템플릿 파라미터(re2_input_query)로 추가
        Map<String, Object> params = new HashMap<>(advisedRequest.userParams());
        // The map is a fresh copy, so the incoming request's parameters stay as they were; an
        // existing re2_input_query entry is overwritten.
        params.put("re2_input_query", inputQuery);
        log.info("ReReadingAdvisor::before - params: {}", params);

        AdvisedRequest advisedRequestBuild =  AdvisedRequest.from(advisedRequest)
                .userText(this.re2AdviseTemplate) // 원래의 사용자 텍스트를 RE2 템플릿으로 대체 (사용자의 입력 쿼리를 강조하여 다시 처리할 준비)
                .userParams(params)
                .build();
        log.info("ReReadingAdvisor::before - advisedRequestBuild: {}", advisedRequestBuild);
        return advisedRequestBuild;
    }
    
    @Override
    public AdvisedResponse after(AdvisedResponse advisedResponse) {
        return advisedResponse;
    }

    @Override
    public int getOrder() {
        return this.order;
    }

    public ReReadingAdvisor withOrder(int order) {
        this.order = order;
        return this;
    }
}
