/*
 * Holds one page of holiday search results: the matched entities, the total hit count and the
 * searchAfter values, with Lombok getters, a builder and constructors.
 */
package com.jaltanex.api.holidayadmin.model.vo;

import com.jaltanex.api.holidayadmin.model.entity.HolidayEntity;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class HolidayVO {
    private List<Object> searchAfter;
    private Long totalHits;
    private List<HolidayEntity> bbsEntities;
}
