/*
 * Passes both look-ups straight to the shared search wrapper, adding no filtering or mapping of
 * its own, so what happens on a miss is up to the wrapper.
 */
package com.jaltanex.api.issue.almapi.repository;

import com.jaltanex.api.issue.almapi.model.entity.AlmIssueEntity;
import com.jaltanex.egovframework.javaservice.esframework.esquery.SimpleQuery;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SearchDocDTO;
import com.jaltanex.egovframework.javaservice.esframework.repository.common.EsCommonRepositoryWrapper;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Repository;

/**
 * The converter's look-ups over the issue index (alias jiraissue), recent documents only.
 */
@Repository
@RequiredArgsConstructor
public class AlmIssueToEntityConverterRepositoryImpl implements AlmIssueToEntityConverterRepository {

    private final EsCommonRepositoryWrapper<AlmIssueEntity> esCommonRepositoryWrapper;

    @Override
    public AlmIssueEntity findRecentDocByRecentId(String recentId) {
        return esCommonRepositoryWrapper.findRecentDocByRecentId(recentId);
    }

    @Override
    public AlmIssueEntity findRecentHits(SimpleQuery<SearchDocDTO> guard) {
        // Only the first hit is returned; any further matches of the guard query are dropped.
        return esCommonRepositoryWrapper.findRecentHits(guard).findFirst();
    }
}
