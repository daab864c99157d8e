/*
 * Wraps a PdServiceAndIsReqDTO and exposes its service id, version list and isReq flag under other
 * names through delegating accessors.
 */
package com.jaltanex.api.analysis.resource.model.dto;

import com.jaltanex.api.util.model.dto.PdServiceAndIsReqDTO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class ResourceAggrDTO {
    PdServiceAndIsReqDTO pdServiceAndIsReq;

    /**
     * Each accessor dereferences pdServiceAndIsReq, so a call after the no-arg constructor, before
     * the setter runs, throws NullPointerException.
     */
    public Long getPdServiceLink() {
        return pdServiceAndIsReq.getPdServiceId();
    }

    public List<Long> getPdServiceVersionLinks() {
        return pdServiceAndIsReq.getPdServiceVersions();
    }

    public Boolean isReq() {
        return pdServiceAndIsReq.getIsReq();
    }
}
