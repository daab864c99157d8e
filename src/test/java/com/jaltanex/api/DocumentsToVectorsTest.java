/*
 * Writes source files, calls the admin, markdown and PDF vectorizing routes, then checks through
 * /ai/search what was stored. Each test makes a random token and puts it into file names and
 * contents. Searches filter on a metadata key such as path, fileName, file_name or source, so hit
 * counts cover only this test's documents even when the shared hosts hold earlier data. Every
 * count is polled for up to 30 seconds until it matches.
 */
package com.jaltanex.api;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.jaltanex.IntegrationTest;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.assertj.core.api.InstanceOfAssertFactories;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;

/** JSON, NDJSON, markdown and PDF files into the vector store, and the similarity search over it. */
class DocumentsToVectorsTest extends IntegrationTest {

    /**
     * JSON and NDJSON paths given to the admin routes are relative to this root; markdown paths
     * may be relative to it or file: URLs.
     */
    @Value("${filesystem.base-directory}")
    Path base;

    @Test
    void aJsonFileIsClassifiedStoredFoundAndReplacedWhenVectorizedAgain() throws IOException {
        // The token keeps the file name and every title unique to this test.
        String token = token(), name = "vec-" + token + ".json";
        Files.createDirectories(base);
        // Two objects with title, body and team fields; each object becomes one document.
        Files.writeString(base.resolve(name), "[{\"title\":\"" + token + " alpha\",\"body\":\"alpha ships the login screen\",\"team\":\"core\"},"
                + "{\"title\":\"" + token + " beta\",\"body\":\"beta adds billing reports\",\"team\":\"pay\"}]");
        // classify reads the file by its path relative to base and suggests a role per field; only
        // that body has a role is checked, not which role.
        client.get().uri("/admin/vector/classify?path=" + name).exchange().expectStatus().isOk()
                .expectBody().jsonPath("$.response.path").isEqualTo(name).jsonPath("$.response.fieldRoles.body").exists();

        // title and body both become parts of the content, and team becomes metadata.
        vectorize("/admin/vector", name, Map.of("title", "CONTENT_COMPONENT", "body", "CONTENT", "team", "METADATA"));
        List<Map<String, Object>> found = await().atMost(Duration.ofSeconds(30))
                .until(() -> search(token + " alpha login screen", "path", name), hits -> hits.size() == 2);
        // The content is built as "field: value" lines, title before body; the top hit is alpha
        // because the query names it.
        assertThat(found.get(0).get("content")).isEqualTo("title: " + token + " alpha\nbody: alpha ships the login screen");
        // Metadata holds the METADATA field team, plus the relative path twice, as path and as
        // fileName.
        assertThat(found.get(0).get("metadata")).asInstanceOf(InstanceOfAssertFactories.MAP)
                .containsEntry("team", "core").containsEntry("path", name).containsEntry("fileName", name);
        // The GET form of search, without a filter, must rank beta first for a beta query.
        client.get().uri(u -> u.path("/ai/search").queryParam("query", token + " beta billing").build()).exchange()
                .expectStatus().isOk().expectBody().jsonPath("$[0].content").isEqualTo("title: " + token + " beta\nbody: beta adds billing reports");

        // The file is overwritten with a single object and vectorized again under the same path.
        Files.writeString(base.resolve(name), "[{\"title\":\"" + token + " gamma\",\"body\":\"gamma ships search\",\"team\":\"core\"}]");
        vectorize("/admin/vector", name, Map.of("title", "CONTENT_COMPONENT", "body", "CONTENT", "team", "METADATA"));
        // Exactly one hit, gamma, shows the earlier two documents of this path were replaced
        // rather than kept beside the new one.
        await().atMost(Duration.ofSeconds(30)).until(() -> search(token, "path", name),
                hits -> hits.size() == 1 && hits.get(0).get("content").toString().contains("gamma"));
    }

    @Test
    void anNdjsonFileIsStoredOneDocumentALine() throws IOException {
        String token = token(), name = "vec-" + token + ".ndjson";
        Files.createDirectories(base);
        // Two lines, each a JSON object ending in a newline.
        Files.writeString(base.resolve(name), "{\"title\":\"" + token + " one\",\"body\":\"first line\"}\n{\"title\":\"" + token + " two\",\"body\":\"second line\"}\n");
        // The NDJSON classifier must suggest roles for both fields.
        client.get().uri("/admin/vector/ndjson/classify?path=" + name).exchange().expectStatus().isOk()
                .expectBody().jsonPath("$.response.fieldRoles.title").exists().jsonPath("$.response.fieldRoles.body").exists();
        vectorize("/admin/vector/ndjson", name, Map.of("title", "CONTENT_COMPONENT", "body", "CONTENT"));
        // Each line becomes its own document, so two hits.
        await().atMost(Duration.ofSeconds(30)).until(() -> search(token, "path", name), hits -> hits.size() == 2);
    }

    @Test
    void sectionedJsonFilesOfADirectoryAreClassifiedAutomatically() throws IOException {
        String token = token();
        // Two separate directories, so the JSON and the NDJSON auto-classify runs each see only
        // their own file.
        Path dir = Files.createTempDirectory("auto-"), ndjsonDir = Files.createTempDirectory("auto-");
        String file = "auto-" + token + ".json", other = "auto-" + token + "-2.json", out = "auto-" + token + ".jsonl";
        // Three records keyed u1 to u3 under fights, each with a nested fight object whose
        // category carries the token.
        String sections = "{\"fights\": {"
                + "\"u1\": {\"year\": \"2020\", \"fight\": {\"category\": \"" + token + " lightweight\", \"desc\": \"title fight by split decision\"}},"
                + "\"u2\": {\"year\": \"2021\", \"fight\": {\"category\": \"" + token + " lightweight\", \"desc\": \"knockout in the first round\"}},"
                + "\"u3\": {\"year\": \"2022\", \"fight\": {\"category\": \"" + token + " heavyweight\", \"desc\": \"submission after grappling\"}}}}";
        Files.writeString(dir.resolve(file), sections);
        Files.writeString(ndjsonDir.resolve(other), sections);

        // The test route writes what it would store as lines of out, relative to base, and answers
        // OK.
        client.post().uri(u -> u.path("/admin/vector/auto-classify/test").queryParam("dirPath", dir).queryParam("outputPath", out).build())
                .exchange().expectStatus().isOk().expectBody().jsonPath("$.response").isEqualTo("OK");
        List<String> lines = Files.readAllLines(base.resolve(out));
        // One line per record, three in all; the nested category appears as "category: <value>",
        // and each line names the source file.
        assertThat(lines).hasSize(3).allMatch(l -> l.contains("category: " + token) && l.contains("\"fileName\":\"" + file + "\""));

        // The storing runs: JSON auto-classify over dir, and NDJSON auto-classify over ndjsonDir,
        // which holds the same JSON under another name.
        client.post().uri(u -> u.path("/admin/vector/auto-classify").queryParam("dirPath", dir).build()).exchange().expectStatus().isOk();
        client.post().uri(u -> u.path("/admin/vector/ndjson/auto-classify").queryParam("dirPath", ndjsonDir).build()).exchange().expectStatus().isOk();
        // Filtering by fileName counts the three records of each file; the heavyweight query still
        // returns all three because threshold 0.0 lets every match through.
        await().atMost(Duration.ofSeconds(30)).until(() -> search(token + " heavyweight", "fileName", file), hits -> hits.size() == 3);
        await().atMost(Duration.ofSeconds(30)).until(() -> search(token, "fileName", other), hits -> hits.size() == 3);
    }

    @Test
    void markdownFilesAreStoredAsContentAndSummaryChunks() throws IOException {
        String token = token(), name = "md-" + token + ".md";
        Path dir = Files.createDirectories(base.resolve("md-" + token));
        // Front matter with chapter fields, a body paragraph and a second-level section; the body
        // and that section are expected to become a content chunk and a summary chunk.
        Files.writeString(dir.resolve(name), "---\nchapter: 4\nchapter_title: Risk\nkeywords: [risk]\n---\n# Risk register\n\n"
                + token + " lists every known risk with its owner.\n\n## 벡터 DB 검색용 전문\n" + token + " risk register summary\n");
        // The path is a file: URL of a directory inside base; its one file gives chunkCount 2.
        client.post().uri(u -> u.path("/ai/markdown/vectorize").queryParam("path", "file:" + dir).build()).exchange()
                .expectStatus().isOk()
                .expectBody().jsonPath("$.success").isEqualTo(true).jsonPath("$.fileCount").isEqualTo(1).jsonPath("$.chunkCount").isEqualTo(2);
        // Markdown chunks carry file_name and chunk_type metadata, and both chunk types must be
        // found.
        await().atMost(Duration.ofSeconds(30)).until(() -> search(token + " risk register", "file_name", name), hits -> hits.size() == 2
                && hits.stream().map(h -> ((Map<?, ?>) h.get("metadata")).get("chunk_type")).toList().containsAll(List.of("content", "summary")));

        // An empty directory inside base, given as a relative path, parses to no documents: the
        // call still answers 200, but with success false and that message.
        Files.createDirectories(base.resolve("md-empty-" + token));
        client.post().uri(u -> u.path("/ai/markdown/vectorize").queryParam("path", "md-empty-" + token).build()).exchange()
                .expectStatus().isOk()
                .expectBody().jsonPath("$.success").isEqualTo(false).jsonPath("$.errorMessage").isEqualTo("파싱된 문서가 없습니다");

        // A temporary directory outside base, holding a copy of the markdown file.
        Path outside = Files.createTempDirectory("md-");
        Files.copy(dir.resolve(name), outside.resolve("outside-" + name));
        // Neither a file: URL nor a relative path that leads out of base is read; both answer
        // success false.
        for (String path : List.of("file:" + outside, base.relativize(outside).toString())) {
            client.post().uri(u -> u.path("/ai/markdown/vectorize").queryParam("path", path).build()).exchange()
                    .expectStatus().isOk().expectBody().jsonPath("$.success").isEqualTo(false);
        }
        // Checked once, without polling: nothing from the copy was stored.
        assertThat(search(token + " risk register", "file_name", "outside-" + name)).isEmpty();
    }

    @Test
    void aPdfIsReadByPageAndStoredWithItsPageImagesDescribed() throws IOException {
        String token = token(), name = "pdf-" + token + ".pdf";
        Path pdf = Files.createTempDirectory("pdf-").resolve(name);
        // Builds a one-page PDF with a single Helvetica line holding the token.
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
                text.beginText();
                text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 14);
                text.newLineAtOffset(60, 700);
                text.showText(token + " quarterly roadmap review");
                text.endText();
            }
            doc.save(pdf.toFile());
        }
        // Reading a given file returns one entry per page, carrying file_name metadata.
        client.get().uri(u -> u.path("/pdf/document-reader").queryParam("path", "file:" + pdf).build()).exchange()
                .expectStatus().isOk().expectBody().jsonPath("$.length()").isEqualTo(1)
                .jsonPath("$[0].metadata.file_name").isEqualTo(name).jsonPath("$[0].text").value(t -> assertThat(t.toString()).contains(token));
        // Without a path, the reader falls back to a default document of two pages.
        client.get().uri("/pdf/document-reader").exchange()
                .expectStatus().isOk().expectBody().jsonPath("$.length()").isEqualTo(2)
                .jsonPath("$[0].text").value(t -> assertThat(t.toString()).contains("What").contains("project"));

        // The reply must be exactly this fixed text, ending in a colon.
        client.post().uri(u -> u.path("/pdf/vectorize").queryParam("path", "file:" + pdf).build()).exchange()
                .expectStatus().isOk().expectBody(String.class).isEqualTo("PDF 벡터화 완료:");
        // The page text is stored as one document, found by file_name.
        await().atMost(Duration.ofSeconds(30)).until(() -> search(token + " roadmap", "file_name", name), hits -> hits.size() == 1);
        // The page image is also described and stored as its own document, whose metadata names
        // the PDF under source rather than file_name.
        List<Map<String, Object>> images = await().atMost(Duration.ofSeconds(30))
                .until(() -> search("PDF 문서의 1 페이지", "source", name), hits -> hits.size() == 1);
        // The description names the page number and the image size in pixels.
        assertThat(images.get(0).get("content").toString()).contains("PDF 문서의 1 페이지").contains("1275x1649 픽셀");
    }

    private void vectorize(String route, String path, Map<String, String> roles) {
        // Sends a one-item list in which name and path are both the path relative to base; the
        // reply must be OK.
        client.post().uri(route).bodyValue(List.of(Map.of("name", path, "path", path, "fieldRoles", roles))).exchange()
                .expectStatus().isOk().expectBody().jsonPath("$.response").isEqualTo("OK");
    }

    private List<Map<String, Object>> search(String query, String filterKey, String filterValue) {
        // topK 10 with similarityThreshold 0.0 returns every match up to ten, and the metadata
        // filter restricts them to one file, so the list size is an exact count for a file with at
        // most ten documents.
        return client.post().uri("/ai/search")
                .bodyValue(Map.of("query", query, "topK", 10, "similarityThreshold", 0.0, "filterKey", filterKey, "filterValue", filterValue))
                .exchange().expectStatus().isOk()
                .expectBody(new ParameterizedTypeReference<List<Map<String, Object>>>() { }).returnResult().getResponseBody();
    }

    private static String token() {
        // "tok" plus 12 hex digits of a random UUID, for example tok3f2a9c0b1d4e.
        return "tok" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }
}
