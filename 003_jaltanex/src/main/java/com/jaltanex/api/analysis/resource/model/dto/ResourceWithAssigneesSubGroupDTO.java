/*
 * Groups a service selection with a list of assignees and one sub-group label, settable one by one
 * after no-arg construction or given together to the all-args constructor.
 */
package com.jaltanex.api.analysis.resource.model.dto;

import com.jaltanex.api.util.model.dto.PdServiceAndIsReqDTO;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;

@NoArgsConstructor
@AllArgsConstructor
public class ResourceWithAssigneesSubGroupDTO {
    @Getter @Setter
    PdServiceAndIsReqDTO pdServiceAndIsReq;
    @Getter @Setter
    List<AssigneeDTO> assignees;
    @Getter @Setter
    String subGroup;
}
