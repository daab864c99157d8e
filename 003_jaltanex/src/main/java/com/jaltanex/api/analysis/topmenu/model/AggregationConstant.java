/*
 * Holds aggregation field paths for assignees, each ending in a .keyword subfield, keyed by
 * account ID, display name or email.
 */
package com.jaltanex.api.analysis.topmenu.model;

public class AggregationConstant {

    // 담당자
    public static final String 담당자_아이디_집계 = "assignee.assignee_accountId.keyword";
    public static final String 담당자_이름_집계 = "assignee.assignee_displayName.keyword";
    public static final String 담당자_이메일_집계 = "assignee.assignee_emailAddress.keyword";

}
