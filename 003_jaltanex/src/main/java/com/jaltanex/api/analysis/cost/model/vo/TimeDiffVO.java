/*
 * Day and hour difference values, set through Lombok's builder; no setters exist.
 */
package com.jaltanex.api.analysis.cost.model.vo;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class TimeDiffVO {
	private Long daysDiff;
	private Long hoursDiff;
}
