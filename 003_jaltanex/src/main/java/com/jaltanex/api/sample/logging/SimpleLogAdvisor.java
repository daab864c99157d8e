/*
 * Logs each advised request before it goes on to the model and each advised response after,
 * passing both through unchanged, so it can sit anywhere in an advisor chain without altering the
 * exchange.
 */
package com.jaltanex.api.sample.logging;

import lombok.extern.slf4j.Slf4j;

import org.springframework.ai.chat.client.advisor.api.AdvisedRequest;
import org.springframework.ai.chat.client.advisor.api.AdvisedResponse;
import org.springframework.ai.chat.client.advisor.api.BaseAdvisor;
import org.springframework.stereotype.Component;

@Slf4j
// 로깅을 위한 Advisor를 생성한다.
@Component("sampleSimpleLogAdvisor")
public class SimpleLogAdvisor implements BaseAdvisor {
    @Override
    public AdvisedRequest before(AdvisedRequest advisedRequest) {
        log.info("SimpleLoggerAdvisor::before - advisedRequest: {}", advisedRequest);
        return advisedRequest;
    }

    @Override
    public AdvisedResponse after(AdvisedResponse advisedResponse) {
        log.info("SimpleLoggerAdvisor::after - advisedResponse: {}", advisedResponse);
        return advisedResponse;
    }

    @Override
    public int getOrder() {
        // The order is fixed at 0 with no setter, so every chain that uses this bean places it by
        // the same value.
        return 0;
    }
}
