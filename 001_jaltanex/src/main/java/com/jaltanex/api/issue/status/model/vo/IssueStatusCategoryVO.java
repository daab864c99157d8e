/*
 * Status category values set through the builder and read back through getters.
 */
package com.jaltanex.api.issue.status.model.vo;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class IssueStatusCategoryVO {
	private String self;
	private String id;
	private String name;
	private String key;
	private String colorName;
}
