package com.jaltanex.api.analysis.resource.model.vo.personal;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/**
 * Counts are boxed Longs, so any field left unset stays null rather than zero.
 */
@Builder
@Getter
@Setter
public class PersonalIssueVO {
    Long reqIssueCount; // 요구 이슈
    Long notReqIssueCount; // 비 요구 이슈
    Long totalReqIssueCount; // 요구 이슈 전체 합
    Long completedReqIssueCount; // 완료 요구 이슈 건수
    Long inProgressReqIssueCount; // 프로그레스 요구 이슈 건수
    Long openReqIssueCount; // 오픈 요구 이슈 건수
    Long etcReqIssueCount; // 기타 요구 이슈 건수

}
