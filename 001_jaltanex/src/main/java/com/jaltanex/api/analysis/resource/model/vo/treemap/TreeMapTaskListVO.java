package com.jaltanex.api.analysis.resource.model.vo.treemap;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * One requirement under a tree map assignee: data holds involvedCount.
 */
@Builder
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class TreeMapTaskListVO {
    private String id;
    private String name;
    private Map<String, Integer> data;
}
