/*
 * One assignee row built from an aggregation bucket. Lombok builds equals and hashCode from
 * accountId and jiraServerId only, which the service's distinct() relies on.
 */
package com.jaltanex.api.report.rolling3m.assignee.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@Builder
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class AssigneeInfo {
    private String accountId;
    // Equality is decided by account and server only
    @EqualsAndHashCode.Exclude
    private String displayName;
    private String jiraServerId;
}
