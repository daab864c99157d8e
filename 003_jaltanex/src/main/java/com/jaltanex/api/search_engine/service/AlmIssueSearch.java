/*
 * Declares the search contract for AlmIssueEntity documents: one call returns matching hits with a
 * total count, and the other returns an aggregation result built from a base request.
 */
package com.jaltanex.api.search_engine.service;

import com.jaltanex.api.issue.almapi.model.entity.AlmIssueEntity;
import com.jaltanex.api.search_engine.dto.BaseSearchAggrDTO;
import com.jaltanex.api.search_engine.dto.SearchDTO;
import com.jaltanex.api.search_engine.vo.SearchAggrResultVO;
import com.jaltanex.api.search_engine.vo.SearchResultVO;

public interface AlmIssueSearch {
	public SearchResultVO<AlmIssueEntity> searchAlmIssue(SearchDTO search);

	public SearchAggrResultVO aggregateByAlmProjectName(BaseSearchAggrDTO base);
}
