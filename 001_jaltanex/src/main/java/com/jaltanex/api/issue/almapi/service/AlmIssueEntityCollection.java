/*
 * Accumulates converted issue entities in one list. Single adds drop null entities and those whose
 * izNotEmpty() is false. Bulk adds skip only a null list and add its elements unchecked. The list
 * itself is exposed, not a copy.
 */
package com.jaltanex.api.issue.almapi.service;

import com.jaltanex.api.issue.almapi.model.entity.AlmIssueEntity;

import java.util.ArrayList;
import java.util.List;

public class AlmIssueEntityCollection {
    private final List<AlmIssueEntity> almIssueEntities = new ArrayList<>();

    public List<AlmIssueEntity> almIssueEntities() {
        return almIssueEntities;
    }

    public void addEntity(AlmIssueEntity almIssueEntity) {
        if (almIssueEntity != null && almIssueEntity.izNotEmpty())
            almIssueEntities.add(almIssueEntity);
    }

    public void addEntities(List<AlmIssueEntity> almIssueEntities) {
        if (almIssueEntities != null)
            this.almIssueEntities.addAll(almIssueEntities);
    }
}
