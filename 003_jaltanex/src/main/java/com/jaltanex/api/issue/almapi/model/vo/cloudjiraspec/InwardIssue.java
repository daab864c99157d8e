/*
 * Holds the id, key and self reference of an issue on the inward side of a link.
 */
package com.jaltanex.api.issue.almapi.model.vo.cloudjiraspec;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 들어오는 링크(inward)로 연결된 이슈
 */
@Getter
@Setter
@NoArgsConstructor
public class InwardIssue {
    private String id;
    private String key;
    private String self;
}
