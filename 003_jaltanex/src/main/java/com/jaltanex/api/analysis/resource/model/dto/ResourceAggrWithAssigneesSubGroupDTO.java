/*
 * Groups a service and requirement selector with an assignee list and a subGroup string, using
 * package-private fields with Lombok accessors and both constructors.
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
public class ResourceAggrWithAssigneesSubGroupDTO {

    PdServiceAndIsReqDTO pdServiceAndIsReq;
    List<AssigneeDTO> assignees;
    String subGroup;
}
