/*
 * Carries four string keys and a flag; Lombok supplies getters, a builder and both constructors,
 * but no setters.
 */
package com.jaltanex.api.requirement.reqadd.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class RequirementVO {


    private String reqKey;
    private String assigneeKey;
    private String displayNameKey;
    private String reqLinkKey;
    /**
     * Boxed, so null unless set.
     */
    private Boolean isReq;

}
