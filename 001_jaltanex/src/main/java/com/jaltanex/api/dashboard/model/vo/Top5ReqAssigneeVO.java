/*
 * Holds an assignee's email, request count and link; equality and hash code use only emailAddress,
 * so hash sets treat entries sharing an email as duplicates.
 */
package com.jaltanex.api.dashboard.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@EqualsAndHashCode(of = {"emailAddress"})
public class Top5ReqAssigneeVO {
    private String emailAddress;
    private Long reqCount;
    private String reqLink;
}
