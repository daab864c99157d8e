/*
 * Search request extending SearchRequestDTO that adds a service and requirement selector, a result
 * size, string start and end dates, and account strings.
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
     * Primitive int, so it is 0 rather than null when never set.
     */
    private int numSize;
    /**
     * Dates stay raw strings here; nothing parses or checks their format.
     */
    private String startDate;
    private String endDate;
    private List<String> accounts;

}
