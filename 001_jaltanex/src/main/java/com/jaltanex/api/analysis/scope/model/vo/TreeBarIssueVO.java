/*
 * Read-only value built through a Lombok builder or constructors; assigneeCount is a boxed Long,
 * so an unset count stays null rather than zero.
 */
package com.jaltanex.api.analysis.scope.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
public class TreeBarIssueVO {
    private Long cReqLink; // 요구 코드키
    private String assigneeDisplayName; // 작업자별 구분(AssigneeDisplayName)
    private Long assigneeCount; // 작업자별 이슈 수
}
