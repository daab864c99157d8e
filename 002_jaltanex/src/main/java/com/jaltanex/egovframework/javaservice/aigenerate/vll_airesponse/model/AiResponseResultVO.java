package com.jaltanex.egovframework.javaservice.aigenerate.vll_airesponse.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Outcome of one generated file: path, format, size in bytes, a success flag and an error message.
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class AiResponseResultVO {

    /** 생성된 파일 경로 */
    private String filePath;

    /** 생성된 파일 형식 */
    private OutputType outputType;

    /** 생성된 파일 크기 (bytes) */
    private long fileSizeBytes;

    /** 성공 여부 */
    private boolean success;

    /** 오류 메시지 (실패 시) */
    private String errorMessage;
}
