/*
 * Pairs the synthesized audio bytes with the MIME type the controller sends as Content-Type.
 */
package com.jaltanex.api.tts.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class TtsResponseVO {

    private byte[] audioData;
    private String contentType;
}
