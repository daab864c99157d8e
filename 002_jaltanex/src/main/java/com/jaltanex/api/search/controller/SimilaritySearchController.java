/*
 * Exposes vector similarity search over HTTP under /ai/search and hands each request straight to
 * SimilaritySearchService, wrapping the returned list in a 200 response. GET takes only a query
 * string and relies on the vector store's own defaults, while POST takes a JSON body whose topK,
 * threshold and optional equality filter shape the search.
 */
package com.jaltanex.api.search.controller;

import com.jaltanex.api.search.model.dto.SimilaritySearchRequestDTO;
import com.jaltanex.api.search.model.dto.SimilaritySearchResponseDTO;
import com.jaltanex.api.search.service.SimilaritySearchService;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/ai/search")
@RequiredArgsConstructor
public class SimilaritySearchController {

  private final SimilaritySearchService similaritySearchService;

  /** Simple GET search — just pass a query string. */
  @GetMapping
  public ResponseEntity<List<SimilaritySearchResponseDTO>> searchByQuery(
      @RequestParam("query") String query) {

    // An empty result list is still sent as 200 with an empty JSON array.
    List<SimilaritySearchResponseDTO> results = similaritySearchService.search(query);
    return ResponseEntity.ok(results);
  }

  /** Advanced POST search — with topK, threshold, and filter options. */
  @PostMapping
  public ResponseEntity<List<SimilaritySearchResponseDTO>> searchWithOptions(
      @RequestBody SimilaritySearchRequestDTO request) {

    // Fields left out of the JSON body keep the DTO defaults, so topK is 5 and similarityThreshold
    // is 0.5.
    List<SimilaritySearchResponseDTO> results = similaritySearchService.search(request);
    return ResponseEntity.ok(results);
  }
}
