/*
 * Carries a filter of one service id, one version id and a list of string requirement ids, exposed
 * through Lombok getters and a builder.
 */
package com.jaltanex.api.analysis.scope.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

import java.util.List;

@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class NetworkFilterVO {
    Long pdServiceId;
    Long pdServiceVersionId;
    List<String> reqIdList;
}
