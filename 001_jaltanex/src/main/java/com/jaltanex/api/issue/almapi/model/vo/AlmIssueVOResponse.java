/*
 * Read-only, trimmed view of an issue exposing only id, key, self link and fields.
 */
package com.jaltanex.api.issue.almapi.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
@AllArgsConstructor
public class AlmIssueVOResponse {
    private String id;
    private String key;
    private String self;
    private IssueFieldData fields;
}
