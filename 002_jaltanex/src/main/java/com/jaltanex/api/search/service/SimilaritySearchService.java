/*
 * Search contract: a bare query string uses store defaults, while the request object adds topK,
 * threshold and an optional filter.
 */
package com.jaltanex.api.search.service;

import com.jaltanex.api.search.model.dto.SimilaritySearchRequestDTO;
import com.jaltanex.api.search.model.dto.SimilaritySearchResponseDTO;

import java.util.List;

public interface SimilaritySearchService {

  List<SimilaritySearchResponseDTO> search(String query);

  List<SimilaritySearchResponseDTO> search(SimilaritySearchRequestDTO request);
}
