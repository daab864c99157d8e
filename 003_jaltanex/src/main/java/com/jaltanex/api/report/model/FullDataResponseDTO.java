/*
 * Pairs a total hit count with a list of issue entities; Lombok adds getters and setters for both
 * package-private fields.
 */
package com.jaltanex.api.report.model;

import com.jaltanex.api.issue.almapi.model.entity.AlmIssueEntity;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class FullDataResponseDTO {

    Long totalHits;
    List<AlmIssueEntity> issueEntityList;

}
