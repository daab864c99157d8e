/*
 * Implements wiki storage on a search-index repository wrapper, where one wiki id owns several
 * version documents that each carry a recent flag. Reads use either the wrapper's recent lookup or
 * exact term filters on wiki_id and version, then pass through WikiConverter into WikiVO. Updates
 * fetch the current document, copy a version-up entity onto it and save it. changeRecent moves the
 * flag in two passes, clearing before setting. Deletion removes every document with the wiki id,
 * and search combines a query string, a terms filter and a date range over recent hits with
 * highlighting.
 */
package com.jaltanex.api.wiki.service;

import static com.jaltanex.egovframework.javaservice.esframework.esquery.SimpleQuery.search;
import static com.jaltanex.egovframework.javaservice.esframework.esquery.SimpleQuery.termQueryFilter;
import static com.jaltanex.egovframework.javaservice.esframework.esquery.SimpleQuery.termQueryMust;
import static com.jaltanex.egovframework.javaservice.esframework.esquery.highlight.EsHighlightQuery.esHighlightAll;

import com.jaltanex.api.search_engine.model.dto.SearchDTO;
import com.jaltanex.api.search_engine.model.vo.SearchResultVO;
import com.jaltanex.api.wiki.model.WikiDTO;
import com.jaltanex.api.wiki.model.WikiEntity;
import com.jaltanex.api.wiki.model.WikiVO;
import com.jaltanex.api.wiki.model.WikiVersionVO;
import com.jaltanex.api.wiki.model.WikiVersionsVO;
import com.jaltanex.egovframework.javaservice.esframework.esquery.filter.RangeQueryFilter;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SortDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.DocumentResultWrapper;
import com.jaltanex.egovframework.javaservice.esframework.repository.common.EsCommonRepositoryWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class WikiServiceImpl implements WikiService {

    /**
     * Every method reads and writes WikiEntity documents through this one wrapper.
     */
    private final EsCommonRepositoryWrapper<WikiEntity> esCommonRepositoryWrapper;

    @Override
    public WikiVO getWiki(String wikiId) {
        WikiEntity docs = esCommonRepositoryWrapper.findRecentDocByRecentId(wikiId);

        // A null lookup result passes through toVO and reaches the caller as null rather than as
        // an exception.
        return WikiConverter.toVO(docs);
    }

    @Override
    public WikiVO getWiki(String wikiId, Long version) {
        // Takes the first hit of the exact wiki_id and version match; toVO maps a null entity to
        // null.
        WikiEntity docs = esCommonRepositoryWrapper
                .findHits(
                        termQueryFilter("wiki_id", wikiId)
                                .andTermQueryFilter("version", version))
                .findFirst();

        return WikiConverter.toVO(docs);
    }

    @Override
    public WikiVersionsVO getWikiVersions(String wikiId, int size, int page) {
        // This DTO is built here only to carry paging and the field list into search(); no wiki
        // content is set on it.
        WikiDTO wikiDTO = new WikiDTO();
        wikiDTO.setSize(size);
        wikiDTO.setPage(page);
        // Only these six fields are fetched, which are exactly the ones the loop below copies;
        // contents is never loaded for the version list.
        wikiDTO.setIncludeFields(
                new String[] {
                    "wiki_id",
                    "version",
                    "author",
                    "recent",
                    "created_date",
                    "updated_date"
                });
        // Sorting by updated_date descending puts the most recently changed versions first.
        DocumentResultWrapper<WikiEntity> wiki =
                esCommonRepositoryWrapper.findHits(
                        search(wikiDTO)
                                .andTermQueryFilter("wiki_id", wikiId)
                                .orderBy(
                                        SortDTO.builder()
                                                .field("updated_date")
                                                .sortType("desc")
                                                .build()));

        // The total count is returned next to the page's entries, so it can exceed the size of
        // wikiVersions when matches span several pages.
        Long totalHits = wiki.getTotalHits();
        List<WikiEntity> docs = wiki.toDocs();

        List<WikiVersionVO> wikiVersions = new ArrayList<>();
        for (WikiEntity wikiEntity : docs) {
            wikiVersions.add(
                    WikiVersionVO.builder()
                            .wikiId(wikiEntity.getWikiId())
                            .version(wikiEntity.getVersion())
                            .author(wikiEntity.getAuthor())
                            .recent(wikiEntity.isRecent())
                            .createdDate(wikiEntity.getCreatedDate())
                            .updatedDate(wikiEntity.getUpdatedDate())
                            .build());
        }

        return WikiVersionsVO.builder().totalHits(totalHits).wikiVersions(wikiVersions).build();
    }

    @Override
    public String createWiki(WikiDTO wikiDTO) {
        // The key is built from the entity that save returns, not from the DTO's copy.
        WikiEntity savedEntity = esCommonRepositoryWrapper.save(wikiDTO.createEntity());

        return savedEntity.generateIdWithVersion();
    }

    @Override
    public String updateWiki(WikiDTO wikiDTO) {
        WikiEntity fetchedWiki =
                esCommonRepositoryWrapper.findRecentDocByRecentId(wikiDTO.getWikiId());

        // An update needs an existing document; if the lookup finds none, IllegalArgumentException
        // is thrown before anything is written.
        if (fetchedWiki == null) {
            throw new IllegalArgumentException("존재하지 않는 Wiki 문서");
        }

        // The version-up entity is derived from the fetched version and copied onto fetchedWiki,
        // so the object saved is the fetched one carrying the new fields.
        fetchedWiki.updateWikiEntity(
                wikiDTO.createEntityWithVersionUp(fetchedWiki.getVersion()));

        WikiEntity savedEntity = esCommonRepositoryWrapper.save(fetchedWiki);

        return savedEntity.generateIdWithVersion();
    }

    @Override
    public void changeRecent(WikiDTO wikiDTO) {
        DocumentResultWrapper<WikiEntity> currentRecent =
                esCommonRepositoryWrapper.findRecentHits(
                        termQueryFilter("wiki_id", wikiDTO.getWikiId()));

        // First pass: each hit the recent lookup returns for this wiki id is set to recent=false
        // and written back under the index name taken from its own hit.
        currentRecent
                .toHitDocs()
                .forEach(
                        hit -> {
                            String index = hit.getIndex();
                            WikiEntity content = hit.getContent();

                            content.setRecent(false);

                            esCommonRepositoryWrapper.modifyWithIndexName(content, index);
                        });

        // Second pass marks the requested version recent, and it must run after the clearing pass.
        // Switching from version 3 to 1, pass one clears 3 and pass two marks 1. If version 2 is
        // already recent and 2 is requested, pass one sets it false and pass two sets it true
        // again; in the reverse order it would end false.
        DocumentResultWrapper<WikiEntity> wiki =
                esCommonRepositoryWrapper.findHits(
                        termQueryFilter("wiki_id", wikiDTO.getWikiId())
                                .andTermQueryFilter(
                                        "version", wikiDTO.getVersion()));

        wiki.toHitDocs()
                .forEach(
                        hit -> {
                            String index = hit.getIndex();
                            WikiEntity content = hit.getContent();

                            content.setRecent(true);

                            esCommonRepositoryWrapper.modifyWithIndexName(content, index);
                        });
    }

    @Override
    public String deleteWiki(String wikiId) {
        WikiEntity wikiEntity = esCommonRepositoryWrapper.findRecentDocByRecentId(wikiId);

        // Existence is checked with the same lookup getWiki uses, and a null result aborts the
        // call before any deletion.
        if (wikiEntity == null) {
            throw new IllegalArgumentException("존재하지 않는 위키 문서");
        }

        // Every document with this wiki_id, across all versions, is fetched and deleted one at a
        // time by its own id.
        List<WikiEntity> docs =
                esCommonRepositoryWrapper
                        .findHits(termQueryMust("wiki_id", wikiId))
                        .toDocs();

        for (WikiEntity doc : docs) {
            esCommonRepositoryWrapper.deleteById(doc.getId());
        }

        return wikiId;
    }

    @Override
    public SearchResultVO<WikiEntity> searchWiki(SearchDTO searchDTO) {

        String startDate = searchDTO.getStartDate();
        String endDate = searchDTO.getEndDate();

        // The page size is fixed at 10, whatever size the caller sent.
        searchDTO.setSize(10);
        // getFilter() must be non-null, and its name selects the field the terms filter applies
        // to.
        String filterFieldName = getFilterFieldName(searchDTO.getFilter().getName());

        // The query string, the terms filter, the @timestamp range built from the start and end
        // dates, and highlighting on all fields are combined into one search through the
        // recent-hit lookup.
        DocumentResultWrapper<WikiEntity> hits =
                esCommonRepositoryWrapper.findRecentHits(
                        search(searchDTO)
                                .andQueryStringFilter(searchDTO.getSearchString())
                                .andTermsQueryFilter(
                                        filterFieldName, searchDTO.getFilter().getValues())
                                .andRangeQueryFilter(
                                        RangeQueryFilter.of("@timestamp")
                                                .betweenDate(startDate, endDate))
                                .highlight(esHighlightAll()));

        return SearchResultVO.<WikiEntity>builder()
                .totalResultDocs(hits.getTotalHits())
                .searchResultDocs(hits.toHitDocs())
                .build();
    }

    /**
     * Only "log" maps to a field, contents; a null, blank or any other name returns null.
     */
    private String getFilterFieldName(String filterName) {
        if (filterName != null && !filterName.isBlank()) {
            if (filterName.equals("log")) {
                return "contents";
            }
        }

        return null;
    }

    class WikiConverter {

        public static WikiVO toVO(WikiEntity entity) {
            // A null entity maps to null, which is how a missing document reaches callers of
            // either getWiki overload.
            if (entity == null) {
                return null;
            }

            return WikiVO.builder()
                    .id(entity.getId())
                    .contents(entity.getContents())
                    .wikiId(entity.getWikiId())
                    .author(entity.getAuthor())
                    .version(entity.getVersion())
                    .pdServiceId(entity.getPdServiceId())
                    .createdDate(entity.getCreatedDate())
                    .updatedDate(entity.getUpdatedDate())
                    .build();
        }

        /**
         * Placeholder VO for an id with no document: version 0, an empty diagram list, empty
         * author and pdServiceId, and the id echoed in contents.
         */
        public static WikiVO emptyVO(String id) {
            return WikiVO.builder()
                    .id(id)
                    .contents("Empty - Document :: id → " + id)
                    .version(0L)
                    .diagramXmls(Collections.emptyList())
                    .pdServiceId("")
                    .author("")
                    .build();
        }
    }
}
