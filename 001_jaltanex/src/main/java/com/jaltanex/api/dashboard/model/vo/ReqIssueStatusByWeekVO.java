package com.jaltanex.api.dashboard.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 요구사항, 이슈의 주차별 상태별 집계를 반환할 VO입니다.
 */
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
public class ReqIssueStatusByWeekVO {
    /**
     * No setters; values are fixed at construction. count is a boxed Long and may be null.
     */
    private String created;
    private String statusName;
    private Long count;
}
