/*
 * Starts backups and restores through the engine routes, which answer at once and run the job in
 * the background. The tests then wait on the verification lines each job writes to the captured
 * console output, and check the files under the backup folder and the documents in the cluster.
 * The helpers read OpenSearch through the low-level client. fill is static so other tests can seed
 * indices the same way. Each test names its indices with a random prefix and removes indices,
 * templates and backup folders in finally blocks, so a failed assertion still cleans up.
 */
package com.jaltanex.api.admin;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.jaltanex.IntegrationTest;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import org.apache.http.util.EntityUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.opensearch.action.bulk.BulkRequest;
import org.opensearch.action.index.IndexRequest;
import org.opensearch.action.support.WriteRequest;
import org.opensearch.client.Request;
import org.opensearch.client.RequestOptions;
import org.opensearch.client.RestHighLevelClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.util.FileSystemUtils;

/**
 * Backup of dated indices into NDJSON files with their template, restore of those files into a new
 * index, and the checks the start routes make, on indices this test creates.
 */
@ExtendWith(OutputCaptureExtension.class)
class IndexBackupRestoreTest extends IntegrationTest {

    @Autowired
    private RestHighLevelClient opensearch;

    @Value("${backup.directory}")
    private String backupDirectory;

    /**
     * Parses both cluster responses and the JSON files the backup writes.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * Sends a GET request and parses the whole response body as JSON. It also serves the refresh
     * call in the first test.
     */
    private JsonNode get(String path) throws IOException {
        return mapper.readTree(EntityUtils.toString(
                opensearch.getLowLevelClient().performRequest(new Request("GET", path)).getEntity()));
    }

    /**
     * Swallows the IOException the client throws for a missing index or template. That lets every
     * cleanup step in a finally block run, even when the test failed before creating what that
     * step removes.
     */
    private void delete(String path) {
        try {
            opensearch.getLowLevelClient().performRequest(new Request("DELETE", path));
        } catch (IOException ignored) {
            // already gone
        }
    }

    /** every document of an index (or alias, or pattern) by id */
    private Map<String, JsonNode> docs(String index) throws IOException {
        // Keyed by _id so two indices can be compared document by document. size=1000 caps the
        // search, which is well above the 125 documents used here.
        Map<String, JsonNode> docs = new HashMap<>();
        get("/" + index + "/_search?size=1000").path("hits").path("hits")
                .forEach(hit -> docs.put(hit.path("_id").asText(), hit.path("_source")));
        return docs;
    }

    /** fills an index with count documents, ids and values unique to the index */
    static void fill(RestHighLevelClient opensearch, String index, int count, Map<String, Object> extra) throws IOException {
        // An IMMEDIATE refresh makes the documents searchable and countable as soon as the bulk
        // call returns, before a backup or count reads them.
        BulkRequest bulk = new BulkRequest().setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE);
        for (int i = 0; i < count; i++) {
            // The extra map is copied per document because it may be immutable, as Map.of is, and
            // each document adds its own fields.
            Map<String, Object> doc = new HashMap<>(extra);
            // For index x-2025-01-15, document 0 gets id x-2025-01-15_0, key x-2025-01-15#0 and n
            // 0. Ids therefore never repeat across the dated indices that one alias joins.
            doc.put("key", index + "#" + i);
            doc.put("n", i);
            bulk.add(new IndexRequest(index).id(index + "_" + i).source(doc));
        }
        // A failed item fails the test here, not later as a puzzling wrong count.
        assertThat(opensearch.bulk(bulk, RequestOptions.DEFAULT).hasFailures()).isFalse();
    }

    /**
     * Posts the body, requires HTTP 200 and success true, and returns the inner response, which
     * holds the job id and backup path.
     */
    private JsonNode start(String route, Map<String, String> body) {
        JsonNode answer = client.post().uri(route).bodyValue(body).exchange()
                .expectStatus().isOk().expectBody(JsonNode.class).returnResult().getResponseBody();
        assertThat(answer.path("success").asBoolean()).isTrue();
        return answer.path("response");
    }

    @Test
    void backupWritesTemplateAndDataFilesAndRestoreIntoANewIndexGivesTheSameDocuments(CapturedOutput output) throws IOException {
        // A UUID string is lowercase hex, so the name suits OpenSearch's lowercase index names.
        // The target adds "rs", so the pattern name-* never matches the target's indices, because
        // that pattern needs a hyphen right after the name.
        String name = "admbk" + UUID.randomUUID().toString().substring(0, 8);
        String target = name + "rs";
        // Stays null until the backup answers, so the finally block deletes a folder only if one
        // was created.
        Path dir = null;
        try {
            // Every dated index matching name-* joins the alias name. That is how docs(name) later
            // reads both source indices together.
            Request template = new Request("PUT", "/_template/" + name + "-template");
            template.setJsonEntity("{\"index_patterns\":[\"" + name + "-*\"],\"aliases\":{\"" + name + "\":{}},"
                    + "\"mappings\":{\"properties\":{\"key\":{\"type\":\"keyword\"}}}}");
            opensearch.getLowLevelClient().performRequest(template);
            // 120 documents: two scroll pages of backup.batch-size 100, so two data files
            fill(opensearch, name + "-2025-01-15", 120, Map.of());
            // Five more documents fit in one data file, so the backup totals 120 + 5 = 125
            // documents.
            fill(opensearch, name + "-2025-01-16", 5, Map.of());

            JsonNode backup = start("/engine/index/backup/start", Map.of("indexPattern", name + "-*"));
            String jobId = backup.path("jobId").asText();
            dir = Path.of(backup.path("backupPath").asText());
            // The folder name ends with the pattern and the job id, each after an underscore.
            assertThat(dir.getFileName().toString()).endsWith("_" + name + "-*_" + jobId);
            // The route returns before the job ends, so the test waits for the job's own
            // verification line in the log.
            await().atMost(Duration.ofSeconds(60)).until(() -> output.getOut().contains("[백업 검증 성공] jobId: " + jobId));
            assertThat(output.getOut()).contains("검증 성공 - 백업: 125, 원본: 125");

            try (Stream<Path> files = Files.list(dir)) {
                assertThat(files.map(f -> f.getFileName().toString())).containsExactlyInAnyOrder(
                        name + "_template.json", "backup_summary.json",
                        name + "-2025-01-15_data_0000.ndjson", name + "-2025-01-15_data_0001.ndjson",
                        name + "-2025-01-16_data_0000.ndjson");
            }
            // The second file of the 120-document index holds 120 - 100 = 20 documents. Each
            // document takes an action line plus a source line, giving 40 lines.
            assertThat(Files.readAllLines(dir.resolve(name + "-2025-01-15_data_0001.ndjson"))).hasSize(40);
            JsonNode summary = mapper.readTree(dir.resolve("backup_summary.json").toFile());
            assertThat(summary.path("totalDocs").asLong()).isEqualTo(125);
            // The saved template keeps the alias, which the restore needs to put the target behind
            // its own alias.
            assertThat(mapper.readTree(dir.resolve(name + "_template.json").toFile()).path("aliases").has(name)).isTrue();

            // Restores the same folder under a new name, so the originals stay in place for the
            // comparison at the end.
            JsonNode restore = start("/engine/index/restore/start",
                    Map.of("backupFilePath", dir.toString(), "targetIndexName", target));
            assertThat(restore.path("backupPath").asText()).isEqualTo(dir.toString());
            String restoreJob = restore.path("jobId").asText();
            await().atMost(Duration.ofSeconds(60)).until(() -> output.getOut().contains("[복구 검증 성공] jobId: " + restoreJob));

            // the template is renamed for the target, whose dated index sits behind the target alias
            assertThat(get("/_template/" + target + "-template").path(target + "-template").path("index_patterns").get(0).asText())
                    .isEqualTo(target + "-*");
            get("/" + target + "/_refresh");
            // The target alias resolves to exactly one index, whose name starts with the target
            // prefix.
            assertThat(get("/_alias/" + target).fieldNames()).toIterable().singleElement().asString().startsWith(target + "-");
            // The restored documents match the originals in both id and source.
            assertThat(docs(target)).hasSize(125).isEqualTo(docs(name));
        } finally {
            delete("/" + name + "-*");
            delete("/" + target + "-*");
            delete("/_template/" + name + "-template");
            delete("/_template/" + target + "-template");
            if (dir != null) {
                FileSystemUtils.deleteRecursively(dir);
            }
        }
    }

    @Test
    void aRestoreWhoseIndexCannotBeCreatedFailsWithoutIndexing(CapturedOutput output) throws IOException {
        String name = "admrs" + UUID.randomUUID().toString().substring(0, 8);
        // Builds a folder by hand under backup.directory, holding a mapping-and-settings file
        // instead of a template, and one data file.
        Path dir = Files.createDirectories(Path.of(backupDirectory, name));
        try {
            // a backed-up mapping the cluster refuses
            Files.writeString(dir.resolve(name + "_mapping_settings.json"),
                    "{\"mappings\":{\"properties\":{\"key\":{\"type\":\"no_such_type\"}}}}");
            // One document in bulk form: the action line naming index and id, then the source
            // line.
            Files.writeString(dir.resolve(name + "_data_0000.ndjson"),
                    "{\"index\":{\"_index\":\"" + name + "\",\"_id\":\"1\"}}\n{\"key\":\"a\"}\n");

            // Only the path is given. The check below then looks for an index under the backed-up
            // name.
            String job = start("/engine/index/restore/start", Map.of("backupFilePath", dir.toString())).path("jobId").asText();
            await().atMost(Duration.ofSeconds(30)).until(() -> output.getOut().contains("[복구 검증 실패] jobId: " + job));
            // A 404 means no index of that name exists after the failed job, so the data line was
            // not indexed anywhere under that name.
            assertThat(opensearch.getLowLevelClient().performRequest(new Request("HEAD", "/" + name))
                    .getStatusLine().getStatusCode()).isEqualTo(404);
        } finally {
            delete("/" + name);
            FileSystemUtils.deleteRecursively(dir);
        }
    }

    @Test
    void startRoutesRefuseBlankInputAndARestoreOfAMissingBackupEndsWithoutIndexing(CapturedOutput output) {
        // A blank pattern, and on the next call an empty path, answer 400 before any job starts.
        client.post().uri("/engine/index/backup/start").bodyValue(Map.of("indexPattern", " ")).exchange()
                .expectStatus().isBadRequest();
        client.post().uri("/engine/index/restore/start").bodyValue(Map.of("backupFilePath", "")).exchange()
                .expectStatus().isBadRequest();
        // a pattern that would place the backup outside backup.directory
        client.post().uri("/engine/index/backup/start").bodyValue(Map.of("indexPattern", "/../../../escape")).exchange()
                .expectStatus().is5xxServerError();

        // A random relative path that does not exist. The start route still answers success, and
        // the job fails afterwards in the background.
        String missing = "missing-" + UUID.randomUUID();
        JsonNode restore = start("/engine/index/restore/start", Map.of("backupFilePath", missing));
        assertThat(restore.path("message").asText()).isEqualTo("복구가 시작되었습니다. 로그에서 진행상황을 확인하세요.");
        await().atMost(Duration.ofSeconds(30)).until(() -> output.getOut().contains(
                "[복구 검증 실패] jobId: " + restore.path("jobId").asText() + ", message: 백업 경로가 존재하지 않습니다: "));
        // The failure message ends with the path exactly as it was given.
        assertThat(output.getOut()).contains(missing);
    }
}
