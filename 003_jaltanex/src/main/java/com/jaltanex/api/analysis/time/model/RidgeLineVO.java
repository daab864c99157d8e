package com.jaltanex.api.analysis.time.model;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class RidgeLineVO {

	private String version;
	private String updateDate;
	private String key;
	/**
	 * A primitive int, so it reads 0 when left unset.
	 */
	private int updatedCount;
	private String summary;
	
}
