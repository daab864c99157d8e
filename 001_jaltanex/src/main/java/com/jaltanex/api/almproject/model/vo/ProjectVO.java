/*
 * Read-only project holder; its constructor is package-private, so other packages must use the
 * builder.
 */
package com.jaltanex.api.almproject.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
@AllArgsConstructor(access = lombok.AccessLevel.PACKAGE)
public class ProjectVO {

    private String self;
    private String id;
    private String key;
    private String name;

}
