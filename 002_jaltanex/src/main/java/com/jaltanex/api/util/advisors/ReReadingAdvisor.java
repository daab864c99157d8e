/*
 * A Spring AI advisor that rewrites the user text into a template repeating the question. The
 * original text is stored as the re2_input_query parameter for the template to fill in. Responses
 * pass through unchanged. The advisor is not a Spring component, so callers construct it and may
 * set its order with withOrder.
 */
package com.jaltanex.api.util.advisors;

import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.ai.chat.client.advisor.api.AdvisedRequest;
import org.springframework.ai.chat.client.advisor.api.AdvisedResponse;
import org.springframework.ai.chat.client.advisor.api.BaseAdvisor;

@Slf4j
public class ReReadingAdvisor implements BaseAdvisor {

    /**
     * The template is filled from the user params at render time. For "What is KPI?" it yields
     * "What is KPI?" followed by "Read the question again: What is KPI?".
     */
    private static final String DEFAULT_RE2_ADVISE_TEMPLATE = """
            {re2_input_query}
            Read the question again: {re2_input_query}
            """;

    private final String re2AdviseTemplate;
    private int order = 0;

    public ReReadingAdvisor() {
        this(DEFAULT_RE2_ADVISE_TEMPLATE);
    }

    /**
     * A custom template must contain {re2_input_query}, because the user text is replaced
     * wholesale and the question would otherwise be lost.
     */
    public ReReadingAdvisor(String re2AdviseTemplate) {
        this.re2AdviseTemplate = re2AdviseTemplate;
    }

    @Override
    public AdvisedRequest before(AdvisedRequest advisedRequest) {
        // Re2 처리 템플릿으로 사용자 질문을 재처리함

        log.info("ReReadingAdvisor::before - advisedRequest: {}", advisedRequest);

        String inputQuery = advisedRequest.userText();

        log.info("ReReadingAdvisor::before - inputQuery: {}", inputQuery);

        // Copying into a new HashMap keeps the incoming request's params unmodified. Any existing
        // re2_input_query entry is overwritten.
        Map<String, Object> params = new HashMap<>(advisedRequest.userParams());
        params.put("re2_input_query", inputQuery);

        log.info("ReReadingAdvisor::before - params: {}", params);

        AdvisedRequest advisedRequestBuild = AdvisedRequest.from(advisedRequest)
                .userText(re2AdviseTemplate)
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

    /**
     * This mutates and returns the same instance, so it can be chained after construction. The
     * default order is 0.
     */
    public ReReadingAdvisor withOrder(int order) {
        this.order = order;
        return this;
    }
}
