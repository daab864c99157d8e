/*
 * Per-assignee row for one version, keeping two issue counts whose values can be added into a
 * running total.
 */
package com.jaltanex.api.analysis.resource.model.vo.sankey;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class VersionAssigneeSummaryVO {
    private String versionAccountId;
    private Long versionId;

    private String accountId;

    private String name;

    private String emailAddress;

    private Long totalIssue;
    @Setter
    private Long reqIssueCount;
    @Setter
    private Long notReqIssueCount;

    /**
     * Joins the two values with an underscore, so version 7 and account "abc" give "7_abc"; a null
     * part appears as the text "null".
     */
    public void setVersionAccountId(Long versionId, String accountId) {
        this.versionAccountId = versionId + "_" + accountId;
    }

    /**
     * Unboxes and increments the Long, so the count must be set first; a null count throws
     * NullPointerException.
     */
    public void addReqIssueCount() {
       this.reqIssueCount++;
    }

    public void addNotReqIssueCount() {
        this.notReqIssueCount++;
    }

    /**
     * Adds the given amount to totalIssue, which must already be non-null; both sum methods do the
     * same thing.
     */
    public void sumReqIssueCountToTotal(Long reqIssueCount) {
        this.totalIssue += reqIssueCount;
    }

    public void sumNotReqIssueCountToTotal(Long notReqIssueCount) {
        this.totalIssue += notReqIssueCount;
    }
}
