/*
 * Search request for cost data, extending SearchRequestDTO with a product and version filter, a
 * start and end date kept as strings, and salary details per assignee.
 */
package com.jaltanex.api.analysis.cost.model.dto;

import com.jaltanex.api.util.model.dto.PdServiceAndIsReqDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.SearchRequestDTO;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class CostDTO extends SearchRequestDTO {
    /**
     * Package-private, yet the class-level Lombok annotations still generate its public getter and
     * setter.
     */
    PdServiceAndIsReqDTO pdServiceAndIsReq;
    private String startDate;	// 시작 일시
    private String endDate;		// 종료 일시
    /**
     * Maps a string key to an assignee's id, name and salary.
     */
    private Map<String, AssigneeSalaryDTO> accounts;
}
