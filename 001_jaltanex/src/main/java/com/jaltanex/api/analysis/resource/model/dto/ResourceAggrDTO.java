/*
 * Wraps one PdServiceAndIsReqDTO and exposes three of its values through delegating getters;
 * Lombok adds accessors and constructors.
 */
package com.jaltanex.api.analysis.resource.model.dto;

import com.jaltanex.api.util.model.dto.PdServiceAndIsReqDTO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class ResourceAggrDTO {

    PdServiceAndIsReqDTO pdServiceAndIsReq;

    /**
     * Delegates to the wrapped object, so this and the other two getters throw
     * NullPointerException when pdServiceAndIsReq is null, as after the no-args constructor.
     */
    public Long getPdServiceLink(){
        return pdServiceAndIsReq.getPdServiceId();
    }

    public List<Long> getPdServiceVersionLinks(){
        return pdServiceAndIsReq.getPdServiceVersions();
    }

    public Boolean isReq(){
        return pdServiceAndIsReq.getIsReq();
    }

    
}
