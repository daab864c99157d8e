/*
 * A getter-only Lombok holder describing one issue; its created and updated values are kept as
 * plain Strings, so no date parsing happens here.
 */
package com.jaltanex.api.analysis.resource.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class IssueDataVO {
    String issueKey;
    String issueTitle;
    String parentReqKey;
    Boolean isReq;
    String statusName;
    String priorityName;
    String issueTypeName;
    String created;
    String updated;
}
