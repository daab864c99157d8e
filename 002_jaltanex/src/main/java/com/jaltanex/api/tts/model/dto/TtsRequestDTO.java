/*
 * Carries the text to speak, a speed and a format name. An omitted speed stays 0.
 */
package com.jaltanex.api.tts.model.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class TtsRequestDTO {

    private String reportText;
    private float speed;
    private String format;
}
