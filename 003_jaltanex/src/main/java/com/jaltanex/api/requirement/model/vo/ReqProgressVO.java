/*
 * Carries two counts, cReqLink and docCount, which can only be set through the builder or
 * constructor because there are no setters.
 */
package com.jaltanex.api.requirement.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Builder
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class ReqProgressVO {
    Long cReqLink;
    Long docCount;
}
