/*
 * Wraps one PdServiceAndIsReqDTO and exposes its service id, version list and IsReq flag through
 * hand-written delegating getters.
 */
package com.jaltanex.api.dashboard.model.dto;

import com.jaltanex.api.util.model.dto.PdServiceAndIsReqDTO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@AllArgsConstructor
public class DashboardAggrDTO {

    @Setter
    @Getter
    PdServiceAndIsReqDTO pdServiceAndIsReq;

    /**
     * Each of these getters dereferences the wrapped object directly, so calling one after the
     * no-argument constructor without a set throws a NullPointerException.
     */
    public Long getPdServiceId(){
        return pdServiceAndIsReq.getPdServiceId();
    }
    public List<Long> getPdServiceVersions(){
        return pdServiceAndIsReq.getPdServiceVersions();
    }
    public Boolean getIsReq(){
        return pdServiceAndIsReq.getIsReq();
    }
}
