/*
 * One search hit built per matched vector-store document; score is 0.0 when the store reports
 * none.
 */
package com.jaltanex.api.search.model.dto;

import java.util.Map;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@Builder
@ToString
public class SimilaritySearchResponseDTO {

  private String id;
  private String content;
  private double score;
  private Map<String, Object> metadata;
}
