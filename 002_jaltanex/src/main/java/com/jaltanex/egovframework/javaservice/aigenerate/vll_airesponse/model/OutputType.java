package com.jaltanex.egovframework.javaservice.aigenerate.vll_airesponse.model;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * AI 응답 저장 형식과 파일 확장자(점 제외).
 */
@Getter
@RequiredArgsConstructor
public enum OutputType {
    PDF("pdf"),
    JSON("json"),
    WORD("docx"),
    PPT("pptx"),
    EXCEL("xlsx");

    private final String extension;
}
