package com.jaltanex.egovframework.javaservice.esframework.model.vo;

/**
 * Elasticsearch 도큐먼트 결과의 종류가 여러개인대
 * 그 결과를 한가지로 반환하기 위한 인터페이스
 */
public interface SearchDocResult {
}
