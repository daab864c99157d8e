/*
 * Cost query request extending SearchRequestDTO; unlike CostDTO, it names accounts as plain
 * strings and adds a numSize count.
 */
package com.jaltanex.api.analysis.cost.model.dto;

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
public class CostRequestDTO extends SearchRequestDTO {
    private PdServiceAndIsReqDTO pdServiceAndIsReq;
    /**
     * Primitive int, so it is 0 when the no-args constructor is used and no setter is called.
     */
    private int numSize;
    private String startDate;	// 시작 일시
    private String endDate;		// 종료 일시
    /**
     * Only account strings, without the names and salaries that CostDTO's accounts map holds.
     */
    private List<String> accounts;
}
