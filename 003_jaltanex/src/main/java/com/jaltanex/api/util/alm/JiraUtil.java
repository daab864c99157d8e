package com.jaltanex.api.util.alm;

import lombok.RequiredArgsConstructor;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.stereotype.Component;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;

/**
 * Clients for a Jira server at its uri, signed in with Basic authentication (user and API token for
 * Jira Cloud, user and password on premise), and the GET calls the strategies make through them.
 */
@Component
@RequiredArgsConstructor
public class JiraUtil {

    private final WebClient.Builder webClientBuilder;

    public WebClient createJiraCloudCommunicator(String uri, String userId, String apiToken) {
        return createCommunicator(uri, userId, apiToken);
    }

    public WebClient createJiraOnPremiseCommunicator(String uri, String userId, String password) {
        return createCommunicator(uri, userId, password);
    }

    private WebClient createCommunicator(String uri, String userId, String secret) {
        return webClientBuilder.clone()
                .baseUrl(uri)
                .defaultHeaders(headers -> headers.setBasicAuth(userId, secret))
                .build();
    }

    public <T> Mono<T> get(WebClient webClient, String endpoint, Class<T> responseType) {
        return webClient.get().uri(endpoint).retrieve().bodyToMono(responseType);
    }

    public <T> Mono<T> get(WebClient webClient, String endpoint, ParameterizedTypeReference<T> responseType) {
        return webClient.get().uri(endpoint).retrieve().bodyToMono(responseType);
    }
}
