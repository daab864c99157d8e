/*
 * Exposes a POST endpoint under /ai/markdown that takes a directory path as a request parameter,
 * defaulting to a classpath markdown directory when it is absent, and hands it to
 * MarkdownVectorService, returning that service's VectorizeVO directly as the response body.
 */
package com.jaltanex.api.markdown.vectorise.controller;

import com.jaltanex.api.markdown.vectorise.model.vo.VectorizeVO;
import com.jaltanex.api.markdown.vectorise.service.MarkdownVectorService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/ai/markdown")
@RequiredArgsConstructor
public class MarkdownVectorController {

    private final MarkdownVectorService vectorService;

    /**
     * 마크다운 디렉토리를 벡터화
     *
     * @param path 디렉토리 경로 (예: classpath:markdown/PMBOK_4th_Edition_md)
     */
    @PostMapping("/vectorize")
    public VectorizeVO vectorize(@RequestParam(defaultValue = "classpath:markdown/PMBOK_4th_Edition_md") String path) {
        log.info("벡터화 요청: {}", path);
        // The path string is passed through unchanged, so resolving a classpath: prefix or a
        // filesystem path is left to the service.
        return vectorService.vectorizeDirectory(path);
    }

}
