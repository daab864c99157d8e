/*
 * Request body for the rolling three-month assignee queries, carrying the product/service id, the
 * version ids to match and an account id, plus the inherited common search request fields.
 */
package com.jaltanex.api.report.rolling3m.assignee.model.dto;

import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.SearchRequestDTO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class Rolling3mDTO extends SearchRequestDTO {
    private Long pdServiceId;
    private List<Long> pdServiceVersions;
    private String assigneeId;
}
