/*
 * POST search options; unset topK and threshold stay 5 and 0.5, and the filter needs both filter
 * fields.
 */
package com.jaltanex.api.search.model.dto;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@NoArgsConstructor
@ToString
public class SimilaritySearchRequestDTO {

  private String query;
  private int topK = 5;
  private double similarityThreshold = 0.5;
  private String filterKey;
  private String filterValue;
}
