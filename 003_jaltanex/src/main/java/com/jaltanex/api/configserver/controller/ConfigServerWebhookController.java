/*
 * Handles a webhook whose payload lists commits, and refreshes the services whose config files
 * changed. handlerConfigChanged first gathers every added, modified and removed file path from the
 * commits. It then turns file names that fit the naming pattern into lowercase service keys and
 * looks each key up in the URLs bound to ArmsApplicationProperties. For each key that has a URL it
 * POSTs to that service's /actuator/refresh. Those requests are started asynchronously, so the
 * "Processed" response never waits for them or reflects whether they failed.
 */
package com.jaltanex.api.configserver.controller;

import com.jaltanex.api.configserver.model.ArmsApplicationProperties;
import com.jaltanex.api.util.aspect.SlackSendAlarm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.reactive.function.client.WebClient;

@RestController
@RequestMapping
        ("/api/config-server")
public class ConfigServerWebhookController {

    private static final Logger log = LoggerFactory.getLogger(ConfigServerWebhookController.class);

    private final WebClient.Builder webClientBuilder;
    private final ArmsApplicationProperties armsApplicationProperties;

    @PostMapping
            ("/config-changed")
    @SlackSendAlarm(messageOnEnd = "A-RMS MSA 환경 파일 리플레시 및 적용 완료")
    public ResponseEntity<String> handlerConfigChanged(@RequestBody Map<String, Object> payload) {
        // A payload without "commits" gives an empty list, so nothing is refreshed and the reply
        // is still 200 "Processed".
        List<String> changedFiles = extractChangedFiles(payload);

        // extract keys like "{project}" or "{project}-core"
        Set<String> matchedKeys = extractMsaUrls(changedFiles);

        // Keys are held in a Set, so a service is refreshed once even when several of its profile
        // files change in one push, e.g. both AbcCore-dev.yml and AbcCore-live.yml.
        matchedKeys.forEach(serviceKey -> {
            // get config url for this key
            ArmsApplicationProperties.ConfigClientUrl connectUrl = armsApplicationProperties.getUrls().get(serviceKey);
            // Keys that have no entry under clients.urls are skipped without a log line.
            if (connectUrl != null) {
                // The configured url is a base address, and the actuator path is appended here.
                String refreshUrl = connectUrl.getUrl() + "/actuator/refresh";

                log.info("[ConfigServerWebhookController :: handlerConfigChanged ] :: refreshUrl => {}", refreshUrl);

                sendRefreshRequest(refreshUrl);
            }
        });

        // This returns before any refresh request completes; refresh failures only reach stderr.
        return ResponseEntity.ok("Processed");
    }

    private List<String> extractChangedFiles(Map<String, Object> payload) {
        List<String> files = new ArrayList<>();

        // Assumes "commits" is a list of maps whose "added", "modified" and "removed" entries are
        // lists of strings; a missing entry counts as empty, and deleted files also trigger a
        // refresh.
        List<Map<String, Object>> commits = (List<Map<String, Object>>) payload.get("commits");
        if (commits != null) {
            for (Map<String, Object> commit : commits) {
                files.addAll((List<String>) commit.getOrDefault("added", Collections.emptyList()));
                files.addAll((List<String>) commit.getOrDefault("modified", Collections.emptyList()));
                files.addAll((List<String>) commit.getOrDefault("removed", Collections.emptyList()));
            }
        }

        log.info("[ConfigServerWebhookController :: extractChangedFiles ] :: files.size => {}", files.size());

        return files;
    }

    private void sendRefreshRequest(final String url) {
        // Builds a fresh WebClient on every call. subscribe() starts the POST without blocking
        // this thread, and the outcome is only printed.
        webClientBuilder.build()
                .post()
                .uri(url)
                .retrieve()
                .bodyToMono(String.class)
                .doOnSuccess(r -> System.out.println("Refreshed: " + url))
                .doOnError(e -> System.err.println("Error refreshing " + url + ": " + e.getMessage()))
                .subscribe();  // Fire and forget. Use .block() for blocking.
    }

    private Set<String> extractMsaUrls(final List<String> changedFiles) {
        /*
         * 저장소의 yaml 파일명 규칙으로 키값을 추출
         * javaServiceTreeFramework{Project}{Core|Fire|Proxy|Hub|AI}[-dev|-stg|-live].yml
         *   => "{project}" 또는 "{project}-{core|fire|proxy|hub|ai}" (소문자)
         * 추출한 키값으로 설정에 정의된 url을 조회함
         * */

        Set<String> keys = new HashSet<>();
        // The lazy group 1 grows until the rest matches. For
        // "javaServiceTreeFrameworkAbcCore-dev.yml", group 1 stops at "Abc", group 2 takes "Core"
        // and "-dev" is consumed, so the key is "abc-core". "javaServiceTreeFrameworkAbc.yml"
        // yields "abc".
        Pattern pattern = Pattern.compile("javaServiceTreeFramework(\\w+?)(Core|Fire|Proxy|Hub|AI)?(?:-(dev|stg|live))?\\.yml");

        for (String file : changedFiles) {
            Matcher matcher = pattern.matcher(file);
            // find() matches anywhere in the path, so a directory prefix in front of the file name
            // is allowed. Paths that don't fit the pattern, such as an unlisted suffix like "-qa",
            // are ignored.
            if (matcher.find()) {
                // project name → lowercase
                String rawKeyGroup1 = matcher.group(1).toLowerCase();

                // e.g. "Core", "Fire", group(2)는 선택이며,
                // group(3)는 config 파일명끝에 [-dev, -stg, -live] +".yml" 이 붙을수 있다.
                String rawKeyGroup2 = matcher.group(2);                 // null, Core, Fire, Hub, etc.

                String rawKey = rawKeyGroup1;

                // The suffix is lowercased as well, so it must match the lowercase keys configured
                // under clients.urls.
                if (rawKeyGroup2 != null && !rawKeyGroup2.isEmpty()) {// e.g. "{project}-core", "{project}-hub", etc.
                    rawKey += "-" + rawKeyGroup2.toLowerCase();
                }

                keys.add(rawKey);
            }
        }

        return keys;
    }

    public ConfigServerWebhookController(final WebClient.Builder webClientBuilder, final ArmsApplicationProperties armsApplicationProperties) {
        this.webClientBuilder = webClientBuilder;
        this.armsApplicationProperties = armsApplicationProperties;
    }
}
