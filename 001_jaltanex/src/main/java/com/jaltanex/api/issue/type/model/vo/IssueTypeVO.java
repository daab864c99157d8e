/*
 * Issue type record built through a Lombok builder and read through generated getters, with no
 * setters.
 */
package com.jaltanex.api.issue.type.model.vo;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class IssueTypeVO {

    private String self;
    private String id;
    private String description;
    private String name;
    private Boolean subtask;
    private String untranslatedName;
    private Integer hierarchyLevel;

}
