/*
 * One heat-map cell, holding a date, an update count and a display label.
 */
package com.jaltanex.api.analysis.time.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@Getter
public class HeatMapDateVO {
    @Builder.Default
    private String date = "";
    @Builder.Default
    private long count = 0;
    @Builder.Default
    private String item = "";
    
    /**
     * Derives item from count, so count 3 gives "3개 업데이트"; the builder instead keeps item at its
     * default unless it is set.
     */
    public HeatMapDateVO(String date, long count) {

		this.date = date;
		this.count = count;
		this.item = count + "개 업데이트";
	}
}
