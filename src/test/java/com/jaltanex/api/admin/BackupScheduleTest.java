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
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Stream;

import org.apache.http.util.EntityUtils;
import org.junit.jupiter.api.Test;
import org.opensearch.client.Request;
import org.opensearch.client.RestHighLevelClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * The scheduled backup backs up every @MonthBackup index outside the current month and merges the
 * backed-up daily issue indices (@MonthMerge) into their month index. The daily issue indices here
 * are this test's own, of a month long past, so the merge takes only them among the issue data.
 */
class BackupScheduleTest extends IntegrationTest {

    @Autowired
    private RestHighLevelClient opensearch;

    @Value("${backup.directory}")
    private String backupDirectory;

    private boolean exists(String index) throws IOException {
        return opensearch.getLowLevelClient().performRequest(new Request("HEAD", "/" + index))
                .getStatusLine().getStatusCode() == 200;
    }

    private long count(String index) throws IOException {
        return new ObjectMapper().readTree(EntityUtils.toString(opensearch.getLowLevelClient()
                .performRequest(new Request("GET", "/" + index + "/_count")).getEntity())).path("count").asLong();
    }

    /** the indexstatus rows of the indices whose name starts with the prefix */
    private List<JsonNode> snapshots(String prefix) throws IOException {
        opensearch.getLowLevelClient().performRequest(new Request("POST", "/indexstatus/_refresh"));
        Request search = new Request("GET", "/indexstatus/_search");
        search.setJsonEntity("{\"size\":50,\"query\":{\"prefix\":{\"index\":\"" + prefix + "\"}}}");
        return new ObjectMapper().readTree(EntityUtils.toString(opensearch.getLowLevelClient()
                .performRequest(search).getEntity())).findValues("_source");
    }

    /** this run's backup folders of one index pattern */
    private List<Path> folders(String pattern, long since) throws IOException {
        Path day = Path.of(backupDirectory, LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
        if (!Files.isDirectory(day)) {
            return List.of();
        }
        try (Stream<Path> dirs = Files.list(day)) {
            return dirs.filter(d -> d.getFileName().toString().matches("\\d{6}_" + pattern + "_\\w{8}")
                    && d.toFile().lastModified() >= since).toList();
        }
    }

    @Test
    void backsUpTheAnnotatedIndicesAndMergesTheBackedUpDailyIssueIndicesIntoTheirMonthWithSnapshots() throws IOException {
        Random random = new Random();
        String month = "jiraissue-" + (1000 + random.nextInt(900)) + "-" + String.format("%02d", 1 + random.nextInt(12));
        String day1 = month + "-05", day2 = month + "-06", merged = month + "-00";
        long since = System.currentTimeMillis() / 1000 * 1000;
        try {
            // the issue template puts them behind the jiraissue alias, the pattern the schedule backs up
            IndexBackupRestoreTest.fill(opensearch, day1, 3, Map.of("recent", false));
            IndexBackupRestoreTest.fill(opensearch, day2, 2, Map.of("recent", false));

            JsonNode answer = client.post().uri("/engine/admin/schedule/index/backup").exchange()
                    .expectStatus().isOk().expectBody(JsonNode.class).returnResult().getResponseBody();
            assertThat(answer.path("response").asText()).isEqualTo("Issue 인덱스 백업 작업이 시작되었습니다.");

            await().atMost(Duration.ofSeconds(90)).until(() -> exists(merged) && !exists(day1) && !exists(day2));
            opensearch.getLowLevelClient().performRequest(new Request("POST", "/" + merged + "/_refresh"));
            assertThat(count(merged)).isEqualTo(5);

            // the merge is snapshotted in indexstatus: the daily indices BEFORE, the month index AFTER, under one job id
            String jobId = await().atMost(Duration.ofSeconds(30)).until(() -> snapshots(month).stream()
                    .filter(row -> row.path("index").asText().equals(merged)).map(row -> row.path("job_id").asText()).findFirst().orElse(null), id -> id != null);
            assertThat(snapshots(month)).filteredOn(row -> row.path("job_id").asText().equals(jobId))
                    .extracting(row -> row.path("job_status").asText() + " " + row.path("index").asText() + " " + row.path("docs_count").asLong())
                    .containsExactlyInAnyOrder("BEFORE " + day1 + " 3", "BEFORE " + day2 + " 2", "AFTER " + merged + " 5");

            // the daily indices were backed up before the merge, in the run's jiraissue folder
            assertThat(folders("jiraissue", since)).anySatisfy(dir -> assertThat(dir.resolve(day1 + "_data_0000.ndjson"))
                    .satisfies(file -> assertThat(Files.readAllLines(file)).hasSize(6)));
            // every @MonthBackup index is backed up by its own name; the other index-name beans are not
            await().atMost(Duration.ofSeconds(60)).until(() -> folders("wiki", since).stream()
                    .anyMatch(dir -> Files.exists(dir.resolve("backup_summary.json"))));
            for (String backedUp : List.of("indexstatus", "bbs", "holiday")) {
                assertThat(folders(backedUp, since)).as(backedUp).isNotEmpty();
            }
            assertThat(folders("serverinfo", since)).isEmpty();
            assertThat(folders("fluentd", since)).isEmpty();
        } finally {
            for (String index : List.of(day1, day2, merged)) {
                if (exists(index)) {
                    opensearch.getLowLevelClient().performRequest(new Request("DELETE", "/" + index));
                }
            }
        }
    }
}
