package com.jaltanex.api.report.mail.modal.vo;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * No setters exist, so values arrive only through the all-args constructor, whose parameters
 * follow the field order below.
 */
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class AssigneeIssueCountVO {

    /**
     * 총 담당자가 할당된 이슈 개수
     */
    private long totalIssueCount;

    /**
     * 총 담당자의 수
     */
    private long totalAssigneeCount;

    /**
     * 담당자 한명당 평균 할당된 이슈의 개수
     */
    private double avgIssuesPerAssignee;

    /**
     * 담당자에게 할당된 가장 많은 이슈의 개수
     */
    private long maxIssues;

    /**
     * 담당자에게 할당된 가장 적은 이슈의 개수
     */
    private long minIssues;

    /**
     * 담당자별 할당된 이슈 개수(담당자, 개수)
     */
    private Map<String, Long> assigneeCounts;
}
