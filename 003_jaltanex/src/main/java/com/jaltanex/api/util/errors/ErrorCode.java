/*
 * Each constant holds a fixed Korean message, read through the Lombok getter getErrorMsg, so a
 * failed check is reported by its constant.
 */
package com.jaltanex.api.util.errors;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Messages of the request checks on ALM server connections and parameters.
 */
@Getter
@RequiredArgsConstructor
public enum ErrorCode {
    PARAMETER_NULL_ERROR("필수 파라미터가 없습니다."),
    PARAMETER_SERVER_ID_MISSING("서버 아이디 파라미터가 없습니다."),
    SERVER_INFO_ERROR("서버 정보가 없습니다."),
    SERVER_ID_INFO_ERROR("서버 아이디 정보가 없거나 올바르지 않습니다."),
    SERVER_URI_INFO_ERROR("서버 주소 정보가 없거나 올바르지 않습니다."),
    SERVER_PW_OR_API_TOKEN_INFO_ERROR("서버 비밀번호 또는 API 토큰 정보가 없거나 올바르지 않습니다."),
    SERVER_TYPE_INFO_ERROR("서버 유형 정보가 없거나 올바르지 않습니다.");

    /**
     * Final, and set from each constant's argument by the constructor Lombok generates.
     */
    private final String errorMsg;
}
