package com.jaltanex.api.analysis.cost.model.vo;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/**
 * Setters make instances mutable after building. Cost is a boxed Long and stays null unless set.
 */
@Getter
@Builder
@Setter
public class ReqCostVO {
	private Long requirementId; // req ID
	private String requirementName; // req Summary(name)
	private String issueKey;    // req key
	private Long cost;    // req cost
}
