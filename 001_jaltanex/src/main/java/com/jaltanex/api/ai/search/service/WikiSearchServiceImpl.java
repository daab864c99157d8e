/*
 * Searches the wiki index in OpenSearch for documents matching any of the given keywords and turns
 * the top hits into AiSearchDocumentVO objects. searchByKeywords rejects empty input first.
 * buildSearchRequest then assembles a fuzzy bool query restricted to recent documents, the
 * injected RestHighLevelClient runs it, and mapToDocuments converts the hits. Any failure is
 * logged and returned as an empty list rather than thrown.
 */
package com.jaltanex.api.ai.search.service;

import com.jaltanex.api.ai.search.model.vo.AiSearchDocumentVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.opensearch.action.search.SearchRequest;
import org.opensearch.action.search.SearchResponse;
import org.opensearch.client.RequestOptions;
import org.opensearch.client.RestHighLevelClient;
import org.opensearch.common.unit.Fuzziness;
import org.opensearch.index.query.BoolQueryBuilder;
import org.opensearch.index.query.MultiMatchQueryBuilder;
import org.opensearch.index.query.QueryBuilders;
import org.opensearch.search.SearchHit;
import org.opensearch.search.builder.SearchSourceBuilder;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

@Service
@RequiredArgsConstructor
@Slf4j
public class WikiSearchServiceImpl implements WikiSearchService {

    private static final String WIKI_INDEX = "wiki";
    /**
     * Caps each search at two hits; buildSearchRequest passes it as the result size.
     */
    private static final int MAX_RESULTS = 2;

    private final RestHighLevelClient restHighLevelClient;

    @Override
    public List<AiSearchDocumentVO> searchByKeywords(List<String> keywords) {
        log.info("WikiSearchServiceImpl :: searchByKeywords | keywords={}", keywords);

        // ObjectUtils.isEmpty treats both null and an empty list as empty, so neither reaches the
        // query builder.
        if (ObjectUtils.isEmpty(keywords)) {
            log.warn("WikiSearchServiceImpl :: searchByKeywords | keywords 가 비어 있어 빈 목록 반환");
            return Collections.emptyList();
        }

        try {
            SearchRequest request = buildSearchRequest(keywords);
            SearchResponse response = restHighLevelClient.search(request, RequestOptions.DEFAULT);
            List<AiSearchDocumentVO> results = mapToDocuments(response, keywords);
            log.info("WikiSearchServiceImpl :: searchByKeywords 완료 | keywords={}, 결과 수={}", keywords, results.size());
            return results;
        } catch (Exception e) {
            log.error("WikiSearchServiceImpl :: searchByKeywords 오류 | keywords={} | error={}", keywords, e.getMessage(), e);
            return Collections.emptyList();
        }
    }

    private SearchRequest buildSearchRequest(List<String> keywords) {
        BoolQueryBuilder boolQuery = QueryBuilders.boolQuery();

        for (String keyword : keywords) {
            // Null or blank keywords add no clause to the query.
            if (keyword == null || keyword.isBlank()) {
                continue;
            }
            // Matches the keyword against every field ("*"). AUTO fuzziness allows more edits for
            // longer terms, lenient ignores fields whose type cannot take text, and best_fields
            // scores by the single best-matching field.
            MultiMatchQueryBuilder multiMatch = QueryBuilders
                    .multiMatchQuery(keyword, "*")
                    .fuzziness(Fuzziness.AUTO)
                    .lenient(true)
                    .type(MultiMatchQueryBuilder.Type.BEST_FIELDS);
            boolQuery.should(multiMatch);
        }

        // At least one keyword clause must match, and the must clause also requires recent to be
        // true, so documents without it are excluded.
        boolQuery.minimumShouldMatch(1);
        boolQuery.must(QueryBuilders.termQuery("recent", true));

        SearchSourceBuilder source = new SearchSourceBuilder()
                .query(boolQuery)
                .size(MAX_RESULTS);

        return new SearchRequest(new String[]{WIKI_INDEX}, source);
    }

    private List<AiSearchDocumentVO> mapToDocuments(SearchResponse response, List<String> keywords) {
        List<AiSearchDocumentVO> results = new ArrayList<>();
        if (response.getHits() == null || response.getHits().getHits() == null) {
            return results;
        }

        // Every result carries the same joined string, for example keywords ["a", "b"] give "a,
        // b"; blank keywords skipped by the query still appear here.
        String keywordJoined = String.join(", ", keywords);
        for (SearchHit hit : response.getHits().getHits()) {
            Map<String, Object> source = hit.getSourceAsMap();
            // A hit with no source gets an empty map, so its title and content fall back to empty
            // strings.
            if (source == null) {
                source = new HashMap<>();
            }

            Map<String, Object> metadata = new HashMap<>();
            metadata.put("index", hit.getIndex());

            // Title comes from the wiki_id field and content from contents; the float score is
            // widened to double.
            results.add(AiSearchDocumentVO.builder()
                    .id(hit.getId())
                    .keyword(keywordJoined)
                    .title(getStringValue(source, "wiki_id"))
                    .content(getStringValue(source, "contents"))
                    .score((double) hit.getScore())
                    .metadata(metadata)
                    .build());
        }

        return results;
    }

    /**
     * Returns the value's toString, or an empty string when the key is absent or mapped to null.
     */
    private String getStringValue(Map<String, Object> source, String key) {
        Object val = source.get(key);
        return val != null ? val.toString() : "";
    }
}
