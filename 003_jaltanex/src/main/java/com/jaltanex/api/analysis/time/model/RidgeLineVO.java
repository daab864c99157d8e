package com.jaltanex.api.analysis.time.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class RidgeLineVO {

	private String version;
	private String updateDate;
	private String key;
	/**
	 * A primitive long, so it reads 0 when left unset.
	 */
	private long updatedCount;
	private String summary;
	
}
