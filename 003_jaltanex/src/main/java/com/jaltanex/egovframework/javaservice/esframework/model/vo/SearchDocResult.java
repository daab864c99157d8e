package com.jaltanex.egovframework.javaservice.esframework.model.vo;

/**
 * 검색엔진 결과값 Marker
 */
public interface SearchDocResult {
}
