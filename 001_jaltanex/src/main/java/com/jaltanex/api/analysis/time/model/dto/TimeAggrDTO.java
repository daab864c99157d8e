/*
 * Mutable request holder with a date range; getPdServiceLink and getPdServiceVersionLinks read
 * through pdServiceAndIsReq, so they throw NullPointerException until that field is set.
 */
package com.jaltanex.api.analysis.time.model.dto;

import com.jaltanex.api.util.model.dto.PdServiceAndIsReqDTO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class TimeAggrDTO {
    PdServiceAndIsReqDTO pdServiceAndIsReq;
    String startDate;
    String endDate;

    public Long getPdServiceLink() {return pdServiceAndIsReq.getPdServiceId();}
    public List<Long> getPdServiceVersionLinks() {return pdServiceAndIsReq.getPdServiceVersions();}

}
