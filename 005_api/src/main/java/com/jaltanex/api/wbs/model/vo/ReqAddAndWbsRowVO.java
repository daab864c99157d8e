/*
 * Request that carries a product service id, its version string and the WBS rows to add under it.
 */
package com.jaltanex.api.wbs.model.vo;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Builder
@AllArgsConstructor
@Getter
@NoArgsConstructor

public class ReqAddAndWbsRowVO {


    private Long pdServiceId;
    private String pdServiceVersion;
    private List<WbsRowVO> wbsRowVOS;


}
