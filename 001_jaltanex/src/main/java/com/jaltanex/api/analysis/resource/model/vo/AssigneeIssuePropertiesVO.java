/*
 * A getter-only Lombok holder of one person's identifiers plus a list of IssuePropertyVO entries,
 * created through its builder.
 */
package com.jaltanex.api.analysis.resource.model.vo;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class AssigneeIssuePropertiesVO {
    String name;
    String serverId;
    String accountId;
    String emailAddress;
    List<IssuePropertyVO> issueProperties;
}
