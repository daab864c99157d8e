/*
 * Holds a PdServiceAndIsReqDTO, start and end date strings, an account list and a subGroup string,
 * with Lombok-generated accessors and constructors.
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
