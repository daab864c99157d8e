package com.jaltanex.api.admin.document.filereader.component;

import java.util.List;

import org.springframework.core.io.FileSystemResource;

/**
 * 파일 포맷별 읽기 및 파싱 전략 인터페이스
 *
 * @param <T> 파싱 결과 타입 (JsonNode, ArrayNode 등)
 */
public interface FileContentReader<T> {
    /**
     * 파일 내용을 파싱하여 반환
     *
     * @param resource 대상 파일 리소스
     * @return 파싱 결과
     */
    T read(FileSystemResource resource);

    /**
     * 파일 파싱 후 레코드 목록으로 반환
     * JSON 배열은 각 요소, NDJSON은 전체 라인을 담은 ArrayNode 1건 반환
     *
     * @param resource 대상 파일 리소스
     * @return 레코드 목록
     */
    List<T> parse(FileSystemResource resource);
}
