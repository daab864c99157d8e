package com.jaltanex.api.util;

import java.nio.charset.StandardCharsets;

import org.springframework.core.io.buffer.DataBufferUtils;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

/**
 * Reads a request's raw body as UTF-8 text. An absent or empty body gives an empty Mono.
 */
@Component
public class RequestBodyExtractor {

    public Mono<String> extract(ServerHttpRequest request) {
        return DataBufferUtils.join(request.getBody())
                .map(dataBuffer -> {
                    try {
                        return dataBuffer.toString(StandardCharsets.UTF_8);
                    } finally {
                        DataBufferUtils.release(dataBuffer);
                    }
                });
    }
}
