/*
 * Dashboard totals for versions, servers, projects and requirement versus non-requirement issues,
 * plus issue counts per status and per resource, keyed by string.
 */
package com.jaltanex.api.requirement.reqstatus.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

import java.util.Map;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
public class ReqStatusDashboardVO {
    Long versionCount;
    Long serverCount;
    Long projectCount;
    Long reqIssueCount;
    Long notReqIssueCount;
    Map<String, Long> statusCountMap;
    Map<String, Long> resourceIssueCountMap;
}
