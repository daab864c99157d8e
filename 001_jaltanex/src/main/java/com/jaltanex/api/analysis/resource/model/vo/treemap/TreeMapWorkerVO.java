package com.jaltanex.api.analysis.resource.model.vo.treemap;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * One assignee of the tree map: data holds totalInvolvedCount, children the requirements worked on.
 */
@Builder
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class TreeMapWorkerVO {
    private String id;
    private String name;
    private Map<String, Integer> data;
    private List<TreeMapTaskListVO> children;
}
