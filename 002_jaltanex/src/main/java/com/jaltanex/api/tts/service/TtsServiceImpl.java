/*
 * Forwards each request to TtsClient and wraps the returned bytes in a response labelled
 * audio/wav. Any exception from the client is logged and marks the TTS service unavailable through
 * ExternalServiceStatus. A RuntimeException then goes to the caller.
 */
package com.jaltanex.api.tts.service;

import com.jaltanex.api.tts.model.dto.TtsRequestDTO;
import com.jaltanex.api.tts.model.vo.TtsResponseVO;
import com.jaltanex.api.util.msa_communicator.TtsClient;
import com.jaltanex.api.util.status.ExternalServiceStatus;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class TtsServiceImpl implements TtsService {

    private final TtsClient ttsClient;

    @Override
    public TtsResponseVO convert(TtsRequestDTO request) {
        log.info("TTS convert start - format: {}", request.getFormat());

        try {
            byte[] audioData = ttsClient.synthesize(request);
            return TtsResponseVO.builder()
                    .audioData(audioData)
                    .contentType("audio/wav")
                    .build();
        } catch (Exception e) {
            log.error("TTS 서버 연결 실패 - 서비스 비활성화 전환: {}", e.getMessage());
            boolean status = ExternalServiceStatus.markTtsUnavailable();
            
            // The result of markTtsUnavailable is appended to the message as plain text.
            throw new RuntimeException("TTS 서비스 사용 불가, " + status);
        }
    }
}
