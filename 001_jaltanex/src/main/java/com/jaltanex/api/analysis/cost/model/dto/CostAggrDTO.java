/*
 * Wraps a PdServiceAndIsReqDTO and exposes its product-service id, version list and request flag
 * through flat getters, alongside the Lombok getter for the wrapped object.
 */
package com.jaltanex.api.analysis.cost.model.dto;

import com.jaltanex.api.util.model.dto.PdServiceAndIsReqDTO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Setter
public class CostAggrDTO {
    @Getter
    PdServiceAndIsReqDTO pdServiceAndIsReq;

    /**
     * Each of these three getters delegates without a null check, so it throws
     * NullPointerException if pdServiceAndIsReq was never set.
     */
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
