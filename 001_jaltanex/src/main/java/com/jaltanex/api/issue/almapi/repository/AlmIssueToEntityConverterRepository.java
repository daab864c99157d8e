/*
 * Lookup contract for stored issue documents: one method finds the latest document by a recent id,
 * and the other runs a SimpleQuery over SearchDocDTO. The converter shown null-checks every
 * findRecentDocByRecentId result.
 */
package com.jaltanex.api.issue.almapi.repository;

import com.jaltanex.api.issue.almapi.model.entity.AlmIssueEntity;
import com.jaltanex.egovframework.javaservice.esframework.esquery.SimpleQuery;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SearchDocDTO;

/**
 * AlmIssueToEntityConverter 가 ApplicationContextProvider 를 통해 조회하여 사용하는 저장소
 */
public interface AlmIssueToEntityConverterRepository {

    AlmIssueEntity findRecentDocByRecentId(String recentId);

    AlmIssueEntity findRecentHits(SimpleQuery<SearchDocDTO> guard);
}
