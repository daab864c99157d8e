/*
 * A pass-through Spring AI advisor that logs the full request before the model call and the full
 * response after it, without changing either one.
 */
package com.jaltanex.api.util.advisors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.ai.chat.client.advisor.api.AdvisedRequest;
import org.springframework.ai.chat.client.advisor.api.AdvisedResponse;
import org.springframework.ai.chat.client.advisor.api.BaseAdvisor;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class SimpleLogAdvisor implements BaseAdvisor {   
    
    @Override
    public AdvisedRequest before(AdvisedRequest advisedRequest) {

        // 사용자가 요청한 데이터와 그 외 전달된 데이터(fields)를 출력함
        log.info("SimpleLoggerAdvisor::before - advisedRequest: {}", advisedRequest);

        return advisedRequest;
    }

    @Override
    public AdvisedResponse after(AdvisedResponse advisedResponse) {

        // 응답과 함께 전달된 데이터를 출력함
        log.info("SimpleLoggerAdvisor::after - advisedResponse: {}", advisedResponse);

        return advisedResponse;
    }

    @Override
    public int getOrder() {
        // This order equals ReReadingAdvisor's default of 0, and is higher than
        // MessageGuardAdvisor's -1.
        return 0;
    }
    
}
