/*
 * Pairs a set of linked issue ids with a list of issues. Its hand-written getters take precedence
 * over the Lombok ones, so callers get an empty, unmodifiable collection instead of null.
 */
package com.jaltanex.api.requirement.model.dto;

import com.jaltanex.api.issue.almapi.model.entity.AlmIssueEntity;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class FilteredResults {
    private Set<String> linkedIds;
    private List<AlmIssueEntity> uniqueIssues;

    public Set<String> getLinkedIds() {
        if (linkedIds == null) {
            return Collections.emptySet();
        }
        return linkedIds;
    }

    public List<AlmIssueEntity> getUniqueIssues() {
        if (uniqueIssues == null) {
            return Collections.emptyList();
        }
        return uniqueIssues;
    }
}
