/*
 * Holds total, requirement and issue counts for high-priority items; from builds one without
 * checking that reqCount plus issueCount equals total.
 */
package com.jaltanex.api.report.rolling3m.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
public class IssueHighPriorityVO {
    private long total;
    private long reqCount;
    private long issueCount;

    /**
     * 중요 우선순위 전체/요구사항/이슈 건수로부터 IssueHighPriorityVO 를 생성합니다.
     */
    public static IssueHighPriorityVO from(long total, long reqCount, long issueCount) {
        return IssueHighPriorityVO.builder().total(total).reqCount(reqCount).issueCount(issueCount).build();
    }
}
