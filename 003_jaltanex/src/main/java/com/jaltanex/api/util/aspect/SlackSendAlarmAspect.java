package com.jaltanex.api.util.aspect;

import com.jaltanex.api.util.slack.SlackProperty;

import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.stereotype.Component;
import org.springframework.web.reactive.function.client.WebClient;

/**
 * Sends the messages of a {@link SlackSendAlarm} method to the globalconfig channel: messageOnStart
 * before the call, messageOnEnd after it returns. An empty message is not sent; sending does not
 * hold up the call, and a failed send is only logged.
 */
@Slf4j
@Aspect
@Component
@RequiredArgsConstructor
public class SlackSendAlarmAspect {

    private final SlackProperty slackProperty;
    private final WebClient.Builder webClientBuilder;

    @Around("@annotation(slackSendAlarm)")
    public Object sendAlarm(ProceedingJoinPoint joinPoint, SlackSendAlarm slackSendAlarm) throws Throwable {
        send(slackSendAlarm.messageOnStart());
        Object result = joinPoint.proceed();
        send(slackSendAlarm.messageOnEnd());
        return result;
    }

    /**
     * Slack's chat.postMessage at slack.url with the slack.token bearer; the text names the service
     * and profile.
     */
    private void send(String message) {
        if (message.isEmpty()) {
            return;
        }
        String text = "[" + slackProperty.getServiceName() + " - " + slackProperty.getProfile() + "] " + message;
        webClientBuilder.build()
                .post()
                .uri(slackProperty.getUrl())
                .headers(headers -> headers.setBearerAuth(slackProperty.getToken()))
                .bodyValue(Map.of("channel", SlackProperty.Channel.globalconfig.name(), "text", text))
                .retrieve()
                .bodyToMono(String.class)
                .subscribe(answer -> log.info("[SlackSendAlarmAspect] :: sent => {}, answer => {}", text, answer),
                        e -> log.error("[SlackSendAlarmAspect] :: sending failed => {}: {}", text, e.getMessage()));
    }
}
