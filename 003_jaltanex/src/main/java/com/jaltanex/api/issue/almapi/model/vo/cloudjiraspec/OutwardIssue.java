/*
 * Holds the id, key and self reference of an issue on the outward side of a link.
 */
package com.jaltanex.api.issue.almapi.model.vo.cloudjiraspec;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 나가는 링크(outward)로 연결된 이슈
 */
@Getter
@Setter
@NoArgsConstructor
public class OutwardIssue {
    private String id;
    private String key;
    private String self;
}
