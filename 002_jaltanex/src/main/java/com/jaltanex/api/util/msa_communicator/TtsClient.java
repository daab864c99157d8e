/*
 * Feign client that posts a synthesis request to the configured TTS base URL and returns the raw
 * response body as bytes rather than as a parsed object.
 */
package com.jaltanex.api.util.msa_communicator;

import com.jaltanex.api.tts.model.dto.TtsRequestDTO;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "tts-engine", url = "${spring.ai.tts.base-url}")
public interface TtsClient {

    @PostMapping("/synthesize")
    byte[] synthesize(@RequestBody TtsRequestDTO request);

}
