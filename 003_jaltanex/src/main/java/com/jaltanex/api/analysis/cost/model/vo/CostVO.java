/*
 * Holds six key-and-count pairs (version, requirement, sub-requirement, assignee, display name,
 * requirement link), read through Lombok getters and built through its builder or either
 * constructor; no setters are generated.
 */
package com.jaltanex.api.analysis.cost.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class CostVO {

	private String versionKey;

	private Long versionCount;

	private String reqKey;

	private Long reqCount;

	private String subReqKey;

	private Long subReqCount;

	private String assigneeKey;

	private Long assigneeCount;

	private String displayNameKey;

	private Long displayNameCount;

	private String reqLinkKey;

	private Long reqLinkCount;

}
