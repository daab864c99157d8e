/*
 * Read-only data table row: Lombok supplies builder, constructors and getters only, and the
 * primitive counts read 0 when the builder does not set them.
 */
package com.jaltanex.api.analysis.scope.model.vo;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
public class ReqDataTableIssuesVO {

    private Long reqLink;
    private List<Long> pdServiceVersionLinks;
    private String summary;
    private String createDate;
    private String priorityName;
    private String difficultyName;
    private String stateName;
    private int subTaskCount;
    private int linkedIssueCount;
}
