package com.jaltanex.api.report.mail.modal.vo;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Holds the same first five fields as AssigneeIssueCountVO but not the per-assignee map.
 * Constructor arguments follow field order.
 */
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class TopMenuResourceVO {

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

}
