/*
 * Result of the single-assignee display-name lookup, holding an account id and a display name. It
 * also inherits the common search request fields, which the service leaves unset.
 */
package com.jaltanex.api.report.rolling3m.assignee.model.vo;

import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.SearchRequestDTO;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Builder
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class AssigneeVO extends SearchRequestDTO {
    private String accountId;
    private String displayName;
}
