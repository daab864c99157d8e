/*
 * Extends the shared search request with the product, version and isReq selection. The all-args
 * constructor covers only that one field, not the inherited ones.
 */
package com.jaltanex.api.requirement.model.dto;

import com.jaltanex.api.util.model.dto.PdServiceAndIsReqDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.SearchRequestDTO;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class RequirementDTO extends SearchRequestDTO {

    PdServiceAndIsReqDTO pdServiceAndIsReq;
}
