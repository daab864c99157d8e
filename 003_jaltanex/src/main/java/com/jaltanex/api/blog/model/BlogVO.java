/*
 * Groups a list of BlogDTOs with a total hit count and a searchAfter value list, exposed through
 * getters only.
 */
package com.jaltanex.api.blog.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

import java.util.List;

@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class BlogVO {
    private List<Object> searchAfter;
    private Long totalHits;
    private List<BlogDTO> blogEntities;
}
