/*
 * Request parameters for scope analysis: a single requirement id or a list of them, a top-N limit,
 * a date range and the service-with-versions holder, built through the builder or the
 * constructors.
 */
package com.jaltanex.api.analysis.scope.dto;

import com.jaltanex.api.util.model.dto.PdServiceAndIsReqDTO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class ScopeDTO {
    private String reqId;
    private List<Long> reqIdList;
    private Integer topN;
    private String startDate;
    private String endDate;
    private PdServiceAndIsReqDTO pdServiceAndIsReq;
}
