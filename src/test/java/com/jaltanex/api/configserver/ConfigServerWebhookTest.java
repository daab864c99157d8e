/*
 * Posts a push-style payload naming one modified yml file to the config-changed webhook. It then
 * waits until the captured output shows a refresh sent to this program's own actuator at
 * server.port, and checks that the scheduler logged its refresh. Last, it waits until the Slack
 * service at slack.url has one more end message on the globalconfig channel than before the post.
 * Counting before and after keeps messages from earlier runs from satisfying the test. await polls
 * up to 100 times at 200 ms, about 20 seconds, before its final assertion.
 */
package com.jaltanex.api.configserver;

import static org.assertj.core.api.Assertions.assertThat;

import com.jaltanex.IntegrationTest;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.web.reactive.function.client.WebClient;

/** The config-server webhook against this program as its listed client and the Slack stand-in. */
@ExtendWith(OutputCaptureExtension.class)
class ConfigServerWebhookTest extends IntegrationTest {

    private static final String END_MESSAGE = "A-RMS MSA 환경 파일 리플레시 및 적용 완료";

    @Value("${server.port}")
    int port;
    @Value("${slack.url}")
    String slackUrl;

    @Test
    void configChangeRefreshesTheListedClientAndSendsTheEndMessage(CapturedOutput output) throws Exception {
        // This baseline is taken before the webhook call, so only a message sent by this run
        // raises the count.
        long before = endMessages();
        client.post().uri("/api/config-server/config-changed")
                .bodyValue(Map.of("commits", List.of(Map.of("modified", List.of("javaServiceTreeFrameworkArmsCore-dev.yml")))))
                .exchange()
                .expectStatus().isOk()
                .expectBody(String.class).isEqualTo("Processed");
        await(() -> output.getOut().contains("Refreshed: http://127.0.0.1:" + port + "/actuator/refresh"));
        // This line is checked once with no polling, so it must already be logged by the time the
        // refresh line appears.
        assertThat(output).contains("[DynamicSchedulerConfig :: onRefresh] :: Schedules refreshed successfully.");
        await(() -> endMessages() > before);
    }

    /** The messages to the globalconfig channel that the Slack stand-in received with the end text. */
    private long endMessages() {
        // The message list lives on the same host, with the postMessage path swapped for
        // /messages.
        List<Map<String, String>> messages = WebClient.create(slackUrl.replace("/api/chat.postMessage", "/messages"))
                .get().retrieve().bodyToMono(List.class).block();
        // Only the end of the text is compared, so any prefix before END_MESSAGE still counts.
        return messages.stream().filter(m -> "globalconfig".equals(m.get("channel")) && m.get("text").endsWith(END_MESSAGE)).count();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(200);
        }
        // The condition is evaluated again after the loop, so a timeout ends as a failed assertion
        // and not silently.
        assertThat(condition.getAsBoolean()).isTrue();
    }
}
