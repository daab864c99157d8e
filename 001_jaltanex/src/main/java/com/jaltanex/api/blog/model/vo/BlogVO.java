package com.jaltanex.api.blog.model.vo;

import com.jaltanex.api.blog.model.entity.BlogEntity;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * One page of blog documents with the total hit count and the search-after cursor of the last hit.
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class BlogVO {
    private List<Object> searchAfter;
    private Long totalHits;
    private List<BlogEntity> blogEntities;
}
