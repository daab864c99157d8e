/*
 * Saves ALM server connections through /engine/serverInfo and checks how they are stored, updated,
 * listed without credentials, mapped to their type, deleted and written to backup files. JUnit
 * makes a new instance for each test, so every test works on its own connectId. The type map and
 * the backup directory are polled with Awaitility instead of checked once.
 */
package com.jaltanex.api.serverinfo;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.jaltanex.IntegrationTest;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpMethod;

/** ALM server connections in the serverinfo index, on connections each test makes with its own id. */
class ServerInfoControllerTest extends IntegrationTest {

    @Value("${backup.directory}")
    Path backups;

    private final String connectId = "srv-" + UUID.randomUUID();

    private Map<String, Object> server(String uri, String password) {
        Map<String, Object> server = new HashMap<>(Map.of("connectId", connectId, "type", "클라우드", "userId", "admin", "uri", uri));
        // An empty password encodes to an empty string, which the refusal test sends.
        server.put("passwordOrToken", Base64.getEncoder().encodeToString(password.getBytes()));
        return server;
    }

    @Test
    void aServerIsSavedUpdatedListedWithoutCredentialsMappedToItsTypeAndDeleted() {
        String created = client.post().uri("/engine/serverInfo").bodyValue(server("http://one.local", "token")).exchange()
                .expectStatus().isOk().expectBody(Map.class).returnResult().getResponseBody().get("createdDate").toString();
        // Saving the same connectId again changes the uri but must keep the first createdDate.
        client.post().uri("/engine/serverInfo").bodyValue(server("http://two.local", "token")).exchange()
                .expectStatus().isOk().expectBody().jsonPath("$.createdDate").isEqualTo(created);

        // The unknown id is skipped; the row shows the new uri but leaves userId and the password
        // empty.
        client.get().uri("/engine/serverInfo/listByConnectIds?connectIds={id},unknown-" + connectId, connectId).exchange()
                .expectStatus().isOk().expectBody()
                .jsonPath("$.length()").isEqualTo(1).jsonPath("$[0].uri").isEqualTo("http://two.local")
                .jsonPath("$[0].userId").isEmpty().jsonPath("$[0].passwordOrToken").isEmpty();
        // Each map entry prints as key=value, so this looks for the connectId paired with the
        // saved type.
        await().atMost(Duration.ofSeconds(10)).until(() -> connectId + "=클라우드", entry -> client.get().uri("/engine/serverInfo/serverTypeMap")
                .exchange().expectBody(Map.class).returnResult().getResponseBody().entrySet().stream().anyMatch(e -> e.toString().equals(entry)));

        // client.method is used because the delete shortcut takes no body; the reply echoes the
        // id.
        client.method(HttpMethod.DELETE).uri("/engine/serverInfo").bodyValue(Map.of("connectId", connectId)).exchange()
                .expectStatus().isOk().expectBody().jsonPath("$.connectId").isEqualTo(connectId);
        client.get().uri("/engine/serverInfo/listByConnectIds?connectIds={id}", connectId).exchange().expectBody().jsonPath("$.length()").isEqualTo(0);
    }

    @Test
    void aServerWithoutPasswordOrUriIsRefused() {
        // Neither refused request leaves a row behind.
        client.post().uri("/engine/serverInfo").bodyValue(server("http://one.local", "")).exchange().expectStatus().is5xxServerError();
        client.post().uri("/engine/serverInfo").bodyValue(server("", "token")).exchange().expectStatus().is5xxServerError();
        client.get().uri("/engine/serverInfo/listByConnectIds?connectIds={id}", connectId).exchange().expectBody().jsonPath("$.length()").isEqualTo(0);
    }

    @Test
    void theBackupWritesTheServersToFiles() {
        client.post().uri("/engine/serverInfo").bodyValue(server("http://one.local", "token")).exchange().expectStatus().isOk();
        // Waiting for the type map first makes sure the server is saved before the backup starts.
        await().atMost(Duration.ofSeconds(10)).until(() -> client.get().uri("/engine/serverInfo/serverTypeMap").exchange()
                .expectBody(Map.class).returnResult().getResponseBody().containsKey(connectId));

        client.post().uri("/engine/serverInfo/backup/scheduler").exchange().expectStatus().isOk();
        // Exceptions are ignored while polling, as the directory or a file may be missing or
        // partly written; any serverinfo_data file that holds the id passes.
        await().atMost(Duration.ofSeconds(30)).ignoreExceptions().until(() -> {
            try (Stream<Path> files = Files.walk(backups)) {
                return files.filter(file -> file.getFileName().toString().startsWith("serverinfo_data"))
                        .anyMatch(file -> read(file).contains(connectId));
            }
        });
    }

    private static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException e) {
            // Wrapping lets read be called inside the stream lambda.
            throw new UncheckedIOException(e);
        }
    }
}
