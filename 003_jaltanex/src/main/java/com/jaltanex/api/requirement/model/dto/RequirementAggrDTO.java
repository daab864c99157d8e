/*
 * Carries a PdServiceAndIsReqDTO and exposes its product id, version list and isReq flag as flat
 * getters. Each getter dereferences the wrapped object, so calling one before it is set throws
 * NullPointerException.
 */
package com.jaltanex.api.requirement.model.dto;

import com.jaltanex.api.util.model.dto.PdServiceAndIsReqDTO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@AllArgsConstructor
@NoArgsConstructor
public class RequirementAggrDTO {
    @Getter
    PdServiceAndIsReqDTO pdServiceAndIsReq;

    public Long getPdServiceLink() {
        return pdServiceAndIsReq.getPdServiceId();
    }

    public List<Long> getPdServiceVersionLinks() {
        return pdServiceAndIsReq.getPdServiceVersions();
    }

    public Boolean getIsReq() {
        return pdServiceAndIsReq.getIsReq();
    }
}
