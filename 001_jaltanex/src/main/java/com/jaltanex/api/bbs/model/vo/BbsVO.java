/*
 * One result page: matched entities, the total hit count, and the last hit's sort values used to
 * fetch the next page.
 */
package com.jaltanex.api.bbs.model.vo;

import com.jaltanex.api.bbs.model.entity.BbsEntity;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
public class BbsVO {
    private List<Object> searchAfter;
    private Long totalHits;
    private List<BbsEntity> bbsEntities;
}
