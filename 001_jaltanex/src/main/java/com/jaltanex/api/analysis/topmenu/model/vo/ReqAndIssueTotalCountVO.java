/*
 * Counts returned by the top-menu total endpoint, set through the builder and read through
 * getters.
 */
package com.jaltanex.api.analysis.topmenu.model.vo;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class ReqAndIssueTotalCountVO {
    private Long total;
    private Long req;
    private Long notAssignedReq;
    private Long subtask;
    private Long notAssignedNotReq;
}
