/*
 * Exposes POST /tts/convert, which passes the JSON request body to TtsService and returns the
 * resulting audio bytes as the raw response body.
 */
package com.jaltanex.api.tts.controller;

import com.jaltanex.api.tts.model.dto.TtsRequestDTO;
import com.jaltanex.api.tts.model.vo.TtsResponseVO;
import com.jaltanex.api.tts.service.TtsService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/tts")
@RequiredArgsConstructor
public class TtsController {

    private final TtsService ttsService;

    @PostMapping("/convert")
    public ResponseEntity<byte[]> convert(@RequestBody TtsRequestDTO request) {
        TtsResponseVO response = ttsService.convert(request);

        // The Content-Type header is taken from the service result rather than fixed here. A
        // service failure surfaces as an exception, so this line is reached only on success.
        return ResponseEntity.ok()
                .header("Content-Type", response.getContentType())
                .body(response.getAudioData());
    }
}
