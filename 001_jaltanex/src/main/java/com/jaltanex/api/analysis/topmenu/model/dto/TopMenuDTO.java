/*
 * Search request extended with one pdServiceAndIsReq filter, bound from the top-menu count
 * endpoint's request body.
 */
package com.jaltanex.api.analysis.topmenu.model.dto;

import com.jaltanex.api.util.model.dto.PdServiceAndIsReqDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.SearchRequestDTO;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@AllArgsConstructor
public class TopMenuDTO extends SearchRequestDTO {
    @Setter @Getter
    PdServiceAndIsReqDTO pdServiceAndIsReq;

    /**
     * Lombok's all-args constructor removes the implicit default one, and JSON request-body
     * binding needs a no-argument constructor.
     */
    public TopMenuDTO() {};
}
