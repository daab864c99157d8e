/*
 * Carries a date range, a requirement id and a service-and-requirement-flag holder for scope
 * aggregation, with getters that read the service id, version list and flag from that holder.
 */
package com.jaltanex.api.analysis.scope.dto;

import com.jaltanex.api.util.model.dto.PdServiceAndIsReqDTO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class ScopeAggrDTO {
    String startDate;
    String endDate;
    String reqId;
    PdServiceAndIsReqDTO pdServiceAndIsReq;

    /**
     * Each delegating getter reads through pdServiceAndIsReq, so that field must be set before any
     * of them is called.
     */
    public Long getPdServiceLink() { return pdServiceAndIsReq.getPdServiceId(); }

    public List<Long> getPdServiceVersionLinks() { return pdServiceAndIsReq.getPdServiceVersions(); }

    public Boolean getIsReq() { return pdServiceAndIsReq.getIsReq(); }
}
