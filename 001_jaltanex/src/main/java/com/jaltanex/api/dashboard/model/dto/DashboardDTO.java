/*
 * Holds one PdServiceAndIsReqDTO with Lombok accessors for it, and adds getters that read its
 * service id, version list and IsReq flag.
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
@Getter
@Setter
public class DashboardDTO {
    PdServiceAndIsReqDTO pdServiceAndIsReq;

    /**
     * These getters dereference the wrapped object directly, so any call made while
     * pdServiceAndIsReq is still null throws a NullPointerException.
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
