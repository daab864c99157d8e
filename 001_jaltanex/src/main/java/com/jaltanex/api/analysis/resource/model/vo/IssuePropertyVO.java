/*
 * A named Long value that is built once; afterwards only the value can change.
 */
package com.jaltanex.api.analysis.resource.model.vo;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Getter
@Builder
public class IssuePropertyVO {
    String name;
    @Setter
    Long value;
}
