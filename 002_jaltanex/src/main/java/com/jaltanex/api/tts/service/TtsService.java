/*
 * The contract for turning a text-to-speech request into audio bytes plus their content type.
 */
package com.jaltanex.api.tts.service;

import com.jaltanex.api.tts.model.dto.TtsRequestDTO;
import com.jaltanex.api.tts.model.vo.TtsResponseVO;

public interface TtsService {
    public TtsResponseVO convert(TtsRequestDTO request);
}
