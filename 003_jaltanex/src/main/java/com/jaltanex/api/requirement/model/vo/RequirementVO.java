package com.jaltanex.api.requirement.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

//요구 사항 별 담당자 리스트를 보기 위한 VO
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
public class RequirementVO {
    //요구사항 key
    private String reqKey;
    //담당자 key
    private String assigneeKey;
    //요구대상 key
    private String displayNameKey;

    /**
     * isReq is a Boolean wrapper, so it may be null as well as true or false.
     */
    private String reqLinkKey;

    private Boolean isReq;
}
