package com.jaltanex.egovframework.javaservice.aigenerate.vll_airesponse.model;

import com.jaltanex.egovframework.javaservice.aigenerate.vl_airequest.model.AiRequestResultVO;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Input for writing an AI answer to a file: the result to write, plus the save path, output format
 * and file name.
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class AiResponseRequestVO {

    /** AiRequestResultVO (AI 응답 결과 — context + answer 포함) */
    private AiRequestResultVO aiResult;

    /** 파일 저장 경로 */
    private String outputPath;

    /** 출력 형식 */
    private OutputType outputType;

    /** 파일명 */
    private String fileName;
}
