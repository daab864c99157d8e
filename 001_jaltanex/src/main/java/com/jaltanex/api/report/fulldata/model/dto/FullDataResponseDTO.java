/*
 * Response body pairing a total hit count with the list of ALM issue entities returned for a
 * full-data report.
 */
package com.jaltanex.api.report.fulldata.model.dto;

import com.jaltanex.api.issue.almapi.model.entity.AlmIssueEntity;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class FullDataResponseDTO {
    Long totalHits;
    List<AlmIssueEntity> issueEntityList;
}
