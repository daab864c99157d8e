/*
 * Drives the admin file-system routes through the shared web test client inside a folder named
 * with a random UUID. The first test takes one folder through create, multipart upload, listing,
 * reading, deleting files and deleting the folder, with each step relying on what the step before
 * left on disk. The second test checks which requests end in a server error instead of an answer.
 */
package com.jaltanex.api.admin;

import com.jaltanex.IntegrationTest;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.MultipartBodyBuilder;
import org.springframework.web.reactive.function.BodyInserters;

class FileSystemControllerTest extends IntegrationTest {

    @Test
    void foldersAndFilesAreCreatedUploadedListedReadAndDeleted() {
        // The random suffix makes it unlikely that the create call meets a folder left behind by
        // an earlier run, because creating an existing folder is refused below.
        String dir = "fs-" + UUID.randomUUID();
        client.post().uri(u -> u.path("/admin/filesystem/directory").queryParam("path", dir).build()).exchange()
                .expectStatus().isOk()
                .expectBody().jsonPath("$.success").isEqualTo(true).jsonPath("$.response.type").isEqualTo("folder");

        MultipartBodyBuilder parts = new MultipartBodyBuilder();
        parts.part("path", dir);
        // The anonymous subclass supplies a file name so the part is sent as the upload notes.txt.
        // The answer then reports the path under the folder and a size of 13, the byte length of
        // "hello vectors".
        parts.part("files", new ByteArrayResource("hello vectors".getBytes()) {
            @Override
            public String getFilename() {
                return "notes.txt";
            }
        });
        client.post().uri("/admin/filesystem/upload").body(BodyInserters.fromMultipartData(parts.build())).exchange()
                .expectStatus().isOk()
                .expectBody().jsonPath("$.response[0].path").isEqualTo(dir + "/notes.txt").jsonPath("$.response[0].size").isEqualTo(13);

        client.get().uri(u -> u.path("/admin/filesystem/directories").queryParam("path", dir).build()).exchange()
                .expectStatus().isOk()
                .expectBody().jsonPath("$.response.length()").isEqualTo(1).jsonPath("$.response[0].name").isEqualTo("notes.txt");
        client.get().uri(u -> u.path("/admin/filesystem/file").queryParam("path", dir + "/notes.txt").build()).exchange()
                .expectStatus().isOk()
                .expectBody().jsonPath("$.response").isEqualTo("hello vectors");

        // Only one of the two paths exists, yet the call still answers OK. The response lists only
        // the file actually deleted, so a missing path is skipped rather than failing the whole
        // batch.
        client.method(HttpMethod.DELETE).uri("/admin/filesystem/files").bodyValue(List.of(dir + "/notes.txt", dir + "/missing.txt")).exchange()
                .expectStatus().isOk()
                .expectBody().jsonPath("$.response").isEqualTo(List.of(dir + "/notes.txt"));
        client.delete().uri(u -> u.path("/admin/filesystem/directory").queryParam("path", dir).build()).exchange()
                .expectStatus().isOk()
                .expectBody().jsonPath("$.response").isEqualTo(dir);
        // Once the folder is deleted, listing it gives an empty list; only the length is checked,
        // not the status.
        client.get().uri(u -> u.path("/admin/filesystem/directories").queryParam("path", dir).build()).exchange()
                .expectBody().jsonPath("$.response.length()").isEqualTo(0);
    }

    @Test
    void theRootMissingFilesAndExistingFoldersAreRefused() {
        String dir = "fs-" + UUID.randomUUID();
        // The root path "." cannot be deleted, and a file that was never created cannot be read;
        // both end in a server error.
        client.delete().uri("/admin/filesystem/directory?path=.").exchange().expectStatus().is5xxServerError();
        client.get().uri(u -> u.path("/admin/filesystem/file").queryParam("path", dir + "/none.txt").build()).exchange()
                .expectStatus().is5xxServerError();
        client.post().uri(u -> u.path("/admin/filesystem/directory").queryParam("path", dir).build()).exchange().expectStatus().isOk();
        // A second create of the same folder is refused the same way, which is why the folder name
        // has to be new on each run.
        client.post().uri(u -> u.path("/admin/filesystem/directory").queryParam("path", dir).build()).exchange()
                .expectStatus().is5xxServerError();
        // Removes the folder that the test created.
        client.delete().uri(u -> u.path("/admin/filesystem/directory").queryParam("path", dir).build()).exchange().expectStatus().isOk();
    }
}
