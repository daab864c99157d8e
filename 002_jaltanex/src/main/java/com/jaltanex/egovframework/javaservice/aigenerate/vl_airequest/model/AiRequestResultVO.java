/*
 * Value object carrying the prompt context that was sent to the AI model together with the answer
 * text it returned.
 */
package com.jaltanex.egovframework.javaservice.aigenerate.vl_airequest.model;

import com.jaltanex.egovframework.javaservice.aigenerate.v_prompt.model.PromptContextVO;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class AiRequestResultVO {

    /** 사용된 프롬프트 컨텍스트 */
    private PromptContextVO context;

    /** AI 응답 */
    private String answer;
}
