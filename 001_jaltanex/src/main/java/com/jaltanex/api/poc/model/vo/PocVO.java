/*
 * Bundles one page of POC search results with the total hit count and the last sort values, which
 * a caller can pass back to continue the search.
 */
package com.jaltanex.api.poc.model.vo;

import com.jaltanex.api.poc.model.entity.PocEntity;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@NoArgsConstructor
@Builder
@AllArgsConstructor
public class PocVO {

    private List<Object> searchAfter;
    private Long totalHits;
    private List<PocEntity> pocEntities;
}
