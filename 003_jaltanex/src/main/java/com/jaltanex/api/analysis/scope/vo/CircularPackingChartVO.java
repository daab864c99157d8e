/*
 * Read-only data for one circle of the circular packing chart, holding the issue title and state,
 * linked-issue and subtask counts, assigned workers, versions and service id, and built through
 * the builder.
 */
package com.jaltanex.api.analysis.scope.vo;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@Getter
public class CircularPackingChartVO {
  private String title;
  private String stateLink;
  private String almState;
  private int linkedIssueCount;
  private int subTaskCount;
  private int numOfWorkers;
  private List<String> workersList;
  private String recentId;
  private String issueKey;
  /**
   * Pins the JSON key to creqLink, so it does not depend on how the getter name would be turned
   * into a property name.
   */
  @JsonProperty("creqLink")
  private Long cReqLink;

  private List<Long> versions;
  private Long serviceId;
  private String type;
}
