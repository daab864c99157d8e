/*
 * Runs similarity searches against the injected VectorStore and maps each matched Document into a
 * response DTO. The string overload passes the query to the store as is. The request overload
 * first builds a SearchRequest from topK, threshold and an optional metadata equality filter. Both
 * overloads end in toResponseList, so results keep the order the store returns.
 */
package com.jaltanex.api.search.service;

import com.jaltanex.api.search.model.dto.SimilaritySearchRequestDTO;
import com.jaltanex.api.search.model.dto.SimilaritySearchResponseDTO;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.ai.document.Document;
import org.springframework.ai.vectorstore.SearchRequest;
import org.springframework.ai.vectorstore.VectorStore;
import org.springframework.ai.vectorstore.filter.FilterExpressionBuilder;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Slf4j
@Service
@RequiredArgsConstructor
public class SimilaritySearchServiceImpl implements SimilaritySearchService {

  private final VectorStore vectorStore;

  @Override
  public List<SimilaritySearchResponseDTO> search(String query) {
    log.info("[SimilaritySearch] query: {}", query);

    // Only the query is given, so the store's default top-K and similarity threshold apply.
    List<Document> documents = vectorStore.similaritySearch(query);

    return toResponseList(documents);
  }

  @Override
  public List<SimilaritySearchResponseDTO> search(SimilaritySearchRequestDTO request) {
    log.info("[SimilaritySearch] request: {}", request);

    SearchRequest.Builder builder = SearchRequest.builder()
        .query(request.getQuery())
        .topK(request.getTopK())
        .similarityThreshold(request.getSimilarityThreshold());

    // The filter is added only if key and value both contain non-whitespace text, so filterKey
    // "category" with an empty filterValue runs an unfiltered search.
    if (StringUtils.hasText(request.getFilterKey()) && StringUtils.hasText(request.getFilterValue())) {
      FilterExpressionBuilder fb = new FilterExpressionBuilder();
      builder.filterExpression(fb.eq(request.getFilterKey(), request.getFilterValue()).build());
    }

    List<Document> documents = vectorStore.similaritySearch(builder.build());

    return toResponseList(documents);
  }

  private List<SimilaritySearchResponseDTO> toResponseList(List<Document> documents) {
    // A null score from the store becomes 0.0, because the DTO field is a primitive double and
    // unboxing null would throw.
    return documents.stream()
        .map(doc -> SimilaritySearchResponseDTO.builder()
            .id(doc.getId())
            .content(doc.getText())
            .score(doc.getScore() != null ? doc.getScore() : 0.0)
            .metadata(doc.getMetadata())
            .build())
        .collect(Collectors.toList());
  }
}
