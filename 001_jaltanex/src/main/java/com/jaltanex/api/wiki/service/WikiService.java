/*
 * Contract for reading, listing versions of, creating, updating, re-flagging, deleting and
 * searching wiki documents, implemented over a search index by WikiServiceImpl.
 */
package com.jaltanex.api.wiki.service;

import com.jaltanex.api.search_engine.model.dto.SearchDTO;
import com.jaltanex.api.search_engine.model.vo.SearchResultVO;
import com.jaltanex.api.wiki.model.WikiDTO;
import com.jaltanex.api.wiki.model.WikiEntity;
import com.jaltanex.api.wiki.model.WikiVO;
import com.jaltanex.api.wiki.model.WikiVersionsVO;

public interface WikiService {

    WikiVO getWiki(String wikiId);

    /**
     * The version overload picks one exact version instead of the current document.
     */
    WikiVO getWiki(String wikiId, Long version);

    WikiVersionsVO getWikiVersions(String wikiId, int size, int page);

    String createWiki(WikiDTO wikiDTO);

    String updateWiki(WikiDTO wikiDTO);

    void changeRecent(WikiDTO wikiDTO);

    String deleteWiki(String wikiId);

    SearchResultVO<WikiEntity> searchWiki(SearchDTO searchDTO);
}
