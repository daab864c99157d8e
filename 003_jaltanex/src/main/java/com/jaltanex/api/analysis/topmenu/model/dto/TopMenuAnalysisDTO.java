package com.jaltanex.api.analysis.topmenu.model.dto;

import com.jaltanex.api.util.model.dto.PdServiceAndIsReqDTO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The top menu request: the product service, its versions and the requirement flag. Sent as is to
 * the engine's /engine/analysis-top-menu routes, whose TopMenuDTO has the same shape.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class TopMenuAnalysisDTO {
    private PdServiceAndIsReqDTO pdServiceAndIsReq;

    public List<Long> pdServiceVersionLinks() {
        return pdServiceAndIsReq.getPdServiceVersionLinks();
    }
}
