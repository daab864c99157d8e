package com.jaltanex.api.report.mail.modal.vo;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * The counts are boxed Long, so a no-args instance holds null for each of them. finishedReqCount
 * is an int and defaults to zero.
 */
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class TopMenuScopeVO {

    /**
     * 전체 요구사항 개수
     */
    private Long totalReqCount;

    /**
     * 열림 요구사항 개수
     */
    private Long openReqCount;

    /**
     * 진행중 요구사항 개수
     */
    private Long progressReqCount;

    /**
     * 해결 요구사항 개수
     */
    private Long resolvedReqCount;

    /**
     * 닫힘 요구사항 개수
     */
    private Long closedReqCount;

    /**
     * 새 요구사항 개수
     */
    private Long createdReqCount;

    /**
     * 완료률
     */
    private int finishedReqCount;
}
