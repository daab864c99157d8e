/*
 * Contract for looking up wiki documents that match a list of keywords.
 */
package com.jaltanex.api.ai.search.service;

import com.jaltanex.api.ai.search.model.vo.AiSearchDocumentVO;

import java.util.List;

public interface WikiSearchService {

    List<AiSearchDocumentVO> searchByKeywords(List<String> keywords);

}
