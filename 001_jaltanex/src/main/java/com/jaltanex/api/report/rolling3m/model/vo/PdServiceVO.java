/*
 * Pairs a product/service name with the names of its versions, in list order.
 */
package com.jaltanex.api.report.rolling3m.model.vo;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
public class PdServiceVO {
    private String pdServiceName;
    private List<String> pdServiceVersionNameList;
}
