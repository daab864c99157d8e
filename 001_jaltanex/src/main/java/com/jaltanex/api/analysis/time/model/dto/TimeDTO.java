/*
 * Adds the service selection and a start and end date to CompositeRequestDTO as a mutable bean.
 * Each fetch method reads through pdServiceAndIsReq, so it throws NullPointerException while that
 * field is null.
 */
package com.jaltanex.api.analysis.time.model.dto;

import com.jaltanex.api.util.model.dto.PdServiceAndIsReqDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.CompositeRequestDTO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class TimeDTO extends CompositeRequestDTO {
    PdServiceAndIsReqDTO pdServiceAndIsReq;
    String startDate;
    String endDate;

    public Long fetchPdServiceLink() {return pdServiceAndIsReq.getPdServiceId();}
    public List<Long> fetchPdServiceVersionLinks() {return pdServiceAndIsReq.getPdServiceVersions();}
    public Boolean fetchIsReq() {return pdServiceAndIsReq.getIsReq();}
}
