/*
 * Project record exposing four string fields through getters only, built with Lombok's generated
 * builder.
 */
package com.jaltanex.api.project.vo;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class ProjectVO {
    private String self;
    private String id;
    private String key;
    private String name;
}
