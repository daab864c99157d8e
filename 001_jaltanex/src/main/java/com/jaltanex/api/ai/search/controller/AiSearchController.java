/*
 * Handles keyword search requests: rejects a missing or empty keyword list, otherwise passes the
 * list to the wiki search service and returns its documents as the response body, logging the
 * keywords and result count.
 */
package com.jaltanex.api.ai.search.controller;

import com.jaltanex.api.ai.search.model.dto.AiKeywordSearchRequestDTO;
import com.jaltanex.api.ai.search.model.vo.AiSearchDocumentVO;
import com.jaltanex.api.ai.search.service.WikiSearchService;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 키워드 기반 AI 검색 Controller
 */
@Slf4j
@RestController
@RequestMapping("/ai-search")
@RequiredArgsConstructor
public class AiSearchController {

    private final WikiSearchService wikiSearchService;

    /**
     * 키워드 기반 검색
     *
     * @param request keywords 리스트
     * @return 검색 결과
     */
    @PostMapping("/keyword")
    public ResponseEntity<List<AiSearchDocumentVO>> searchByKeyword(
            @RequestBody AiKeywordSearchRequestDTO request) {

        // Logged before validation, so empty and null requests still appear here.
        log.info("AiSearchController :: searchByKeyword | keywords={}", request.getKeywords());

        // A null or empty list yields HTTP 400 with no body and the service is never called.
        if (request.getKeywords() == null || request.getKeywords().isEmpty()) {
            log.warn("AiSearchController :: searchByKeyword | keywords 가 비어 있습니다.");
            return ResponseEntity.badRequest().build();
        }

        // Results come back unchanged from the service; this method adds no filtering or paging.
        List<AiSearchDocumentVO> results = wikiSearchService.searchByKeywords(
                request.getKeywords());

        log.info("AiSearchController :: searchByKeyword 완료 | 결과 수={}", results.size());
        return ResponseEntity.ok(results);
    }
}
