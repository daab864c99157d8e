/*
 * Holds a resource query's inputs: a nested service selection, a size, start and end dates as
 * strings, and account names, with three accessors that read through to the nested selection.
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
public class ResourceDTO {
    @Setter @Getter
    PdServiceAndIsReqDTO pdServiceAndIsReq;
    @Setter @Getter
    int numSize;
    @Setter @Getter
    String startDate;
    @Setter @Getter
    String endDate;
    @Setter @Getter
    List<String> accounts;

    /**
     * Needs pdServiceAndIsReq set first, or this throws NullPointerException.
     */
    public Long pdServiceLink() {
        return pdServiceAndIsReq.getPdServiceLink();
    }
    public List<Long> pdServiceVersionLinks() {
        return pdServiceAndIsReq.getPdServiceVersionLinks();
    }
    public Boolean req() {
        return pdServiceAndIsReq.getIsReq();
    }
}
