/*
 * Bundles the four top-menu summaries: status counts, requirement and issue totals, per-assignee
 * figures, and the version period, read through Lombok getters.
 */
package com.jaltanex.api.analysis.topmenu.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TopMenuVO {
    ReqStatusCountVO reqStatusCountVO;
    ReqAndIssueTotalCountVO reqAndIssueTotalCountVO;
    ReqAndSubtaskByAssigneeTotalVO reqAndSubtaskByAssigneeTotalVO;
    VersionPeriodVO versionPeriodVO;
}
