/*
 * A Spring AI advisor that lets a chat request through only when its user text is exactly one of
 * two allowed phrases. Responses pass through untouched.
 */
package com.jaltanex.api.util.advisors;

import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.springframework.ai.chat.client.advisor.api.AdvisedRequest;
import org.springframework.ai.chat.client.advisor.api.AdvisedResponse;
import org.springframework.ai.chat.client.advisor.api.BaseAdvisor;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class MessageGuardAdvisor implements BaseAdvisor {

    private static final Set<String> ALLOWED_MESSAGES = Set.of("주간 보고", "KPI");

    @Override
    public AdvisedRequest before(AdvisedRequest request) {
        // 사용자가 메시지로 주간 보고/KPI 외 다른 기능을 요청할 경우 서비스 제공 차단.
        String userText = request.userText();
        // Matching is exact and case-sensitive, so "kpi" or "KPI " with a trailing space is
        // rejected. A null user text throws NullPointerException when the method reference is
        // bound.
        boolean isAllowed = ALLOWED_MESSAGES.stream().anyMatch(userText::equals);

        if (!isAllowed) {
            throw new IllegalArgumentException("MessageGuardAdvisor - 허용되지 않은 요청입니다.");
        }

        log.info("MessageGuardAdvisor - 허용된 요청 통과");
        return request;
    }

    @Override
    public AdvisedResponse after(AdvisedResponse response) {
        return response;
    }

    @Override
    public int getOrder() {
        // -1 sorts below the order-0 advisors, so this check comes ahead of them.
        return -1;
    }
}
