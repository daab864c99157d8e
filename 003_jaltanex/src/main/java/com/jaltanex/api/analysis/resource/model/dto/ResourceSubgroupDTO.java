/*
 * Pairs the service and requirement selector with a string date range, an account list and a
 * subGroup, with no size field and no superclass.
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
public class ResourceSubgroupDTO {

    PdServiceAndIsReqDTO pdServiceAndIsReq;
    String startDate;
    String endDate;
    List<String> accounts;
    String subGroup;
}
