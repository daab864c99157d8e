/*
 * Holds a version id, a set of strings and a map from string key to assignee summary row.
 */
package com.jaltanex.api.analysis.resource.model.vo.sankey;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Builder
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class VersionAssigneeSummary {
    private Long versionId;

    /**
     * The empty-collection defaults apply only through the no-args constructor; the builder leaves
     * these fields null unless they are given.
     */
    private Set<String> treatedIssue = new HashSet<>();

    private Map<String, VersionAssigneeSummaryVO> accountIdSummaryMap = new HashMap<>();
}
