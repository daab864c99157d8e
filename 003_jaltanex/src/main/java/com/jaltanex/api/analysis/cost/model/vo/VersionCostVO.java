/*
 * Pairs a version ID with a cost, built through Lombok's builder.
 */
package com.jaltanex.api.analysis.cost.model.vo;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class VersionCostVO {
	Long versionId;
	Long cost;
}
