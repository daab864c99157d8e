package com.jaltanex.api.analysis.time.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * @description : 히트맵을 위한 날짜별 이슈 변경 개수 vo
 * @packageName : com.jaltanex.api.analysis.time.model.vo
 * fileName : HeatMapDateVO
 */

@Getter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class HeatMapDateVO {
    @Builder.Default private String date = "";
    @Builder.Default private long count = 0;
    @Builder.Default private String item = "";

    /**
     * Item is built from count, so count 3 gives "3개 업데이트". The builder leaves item empty unless
     * it is set.
     */
    public HeatMapDateVO(String date, long count) {
        this.date = date;
        this.count = count;
        // 차트 툴팁에 표시할 문구
        this.item = count + "개 업데이트";
    }
}
