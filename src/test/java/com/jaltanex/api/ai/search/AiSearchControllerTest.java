/*
 * Saves wiki pages through the wiki service and refreshes the wiki index so they are searchable at
 * once. It then posts keywords to the AI keyword-search route and checks which pages come back and
 * the shape of each hit. The second test covers the refusal of an empty keyword list.
 */
package com.jaltanex.api.ai.search;

import com.jaltanex.IntegrationTest;
import com.jaltanex.api.wiki.model.WikiDTO;
import com.jaltanex.api.wiki.service.WikiService;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.opensearch.action.admin.indices.refresh.RefreshRequest;
import org.opensearch.client.RequestOptions;
import org.opensearch.client.RestHighLevelClient;
import org.springframework.beans.factory.annotation.Autowired;

class AiSearchControllerTest extends IntegrationTest {

    @Autowired
    private WikiService wikiService;

    @Autowired
    private RestHighLevelClient opensearch;

    private void saveWiki(String wikiId, String contents) {
        WikiDTO wikiDTO = new WikiDTO();
        wikiDTO.setWikiId(wikiId);
        wikiDTO.setContents(contents);
        wikiDTO.setAuthor("search-test");
        wikiService.createWiki(wikiDTO);
    }

    @Test
    void keywordSearchAnswersTheRecentWikiDocumentsThatMatch() throws IOException {
        // A random word beginning with zq, so only this test's pages contain it and earlier data
        // cannot add hits.
        String word = "zq" + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        String wikiId = "ai-search-" + word;
        saveWiki(wikiId, "old draft mentioning " + word);
        // The second save of the same wiki makes the first one no longer recent.
        saveWiki(wikiId, "release notes about " + word);
        // Saved pages are not visible to search until the index refreshes.
        opensearch.indices().refresh(new RefreshRequest("wiki"), RequestOptions.DEFAULT);

        // One of the keywords is empty. Only the second version of the page comes back, and its
        // keyword field joins both keywords with a comma and a space, giving the word followed by
        // ", ".
        client.post().uri("/ai-search/keyword").bodyValue(Map.of("keywords", List.of(word, "")))
                .exchange()
                .expectStatus().isOk()
                .expectBody()
                .jsonPath("$.length()").isEqualTo(1)
                .jsonPath("$[0].title").isEqualTo(wikiId)
                .jsonPath("$[0].content").isEqualTo("release notes about " + word)
                .jsonPath("$[0].keyword").isEqualTo(word + ", ")
                .jsonPath("$[0].metadata.index").isEqualTo("wiki");
    }

    @Test
    void emptyKeywordListIsABadRequest() {
        // An empty keyword list answers 400 instead of an empty result.
        client.post().uri("/ai-search/keyword").bodyValue(Map.of("keywords", List.of()))
                .exchange()
                .expectStatus().isBadRequest();
    }
}
