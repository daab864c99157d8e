/*
 * Pairs a version id with a list of per-assignee summary rows; instances come from the Lombok
 * builder or constructors and are read through getters.
 */
package com.jaltanex.api.analysis.resource.model.vo.sankey;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Builder
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class SankeyChartBaseVO {

    Long versionId;

    List<VersionAssigneeSummaryVO> versionAssigneeSummaryVOList;

}
