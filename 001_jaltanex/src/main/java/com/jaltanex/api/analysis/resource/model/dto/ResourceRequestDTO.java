/*
 * Request payload extending SearchRequestDTO with a PdServiceAndIsReqDTO, a size, start and end
 * date strings and an account list; Lombok's all-args constructor covers only these five fields.
 */
package com.jaltanex.api.analysis.resource.model.dto;

import com.jaltanex.api.util.model.dto.PdServiceAndIsReqDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.SearchRequestDTO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class ResourceRequestDTO extends SearchRequestDTO {
    private PdServiceAndIsReqDTO pdServiceAndIsReq;
    /**
     * Primitive int, so it is 0 when never set.
     */
    private int numSize;
    private String startDate;
    private String endDate;
    private List<String> accounts;
}
