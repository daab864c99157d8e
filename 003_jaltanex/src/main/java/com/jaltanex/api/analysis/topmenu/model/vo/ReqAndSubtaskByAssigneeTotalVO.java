package com.jaltanex.api.analysis.topmenu.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * Every field is a boxed Long, so any may be null if the builder leaves it unset.
 */
@Getter
@Builder
@AllArgsConstructor
public class ReqAndSubtaskByAssigneeTotalVO {
    private Long resource;      // 총 자원수

    private Long reqIssue;      // 요구사항 자원수
    private Long notReqIssue;   // 그 외 이슈 자원수

    private Long reqIssueMax;   // 요구사항 최대값
    private Long reqIssueMin;   // 요구사항 최소값

    private Long notReqIssueMax;    // 그 외 이슈 최대값
    private Long notReqIssueMin;    // 그 외 이슈 최소값

}
