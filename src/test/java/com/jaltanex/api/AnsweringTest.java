/*
 * Drives the answering routes end to end through the shared WebTestClient: whole and streamed
 * answers, stopping streams by session or stream id, context building, saving answers to files,
 * evaluation, performance reports, speech and tool calls. A document a test needs is written by
 * store as a one-line NDJSON file under base, vectorized through /admin/vector/ndjson, then polled
 * for until search finds it. Answers are then expected to quote it as "note: <text>". Stream tests
 * go through sse and stopsMidStream, which read one chunk, issue the stop and count what follows.
 */
package com.jaltanex.api;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.jaltanex.IntegrationTest;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;

import reactor.core.publisher.Flux;

/** Answering over the stored documents: chat, the sample query pipeline, evaluation, performance, TTS, tools, 003's samples. */
class AnsweringTest extends IntegrationTest {

    /** long enough that its answer streams in many chunks, so a stop lands mid-stream */
    static final String QUESTION = "프로젝트 일정 관리에서 범위 변경이 생기면 누가 무엇을 어떤 순서로 검토하고 승인해야 하는지 단계별로 자세히 알려주세요";

    /**
     * Root that /admin/vector/ndjson resolves relative file paths against; store writes its notes
     * here under their bare file name.
     */
    @Value("${filesystem.base-directory}")
    Path base;

    /**
     * The status is polled for up to 30 seconds, and only a JSON boolean true for ready ends the
     * wait; false keeps polling.
     */
    @Test
    void chatStatusTellsTheModelsAreWarmedUp() {
        await().atMost(Duration.ofSeconds(30)).until(() -> client.get().uri("/chat/status").exchange()
                .expectStatus().isOk().expectBody(Map.class).returnResult().getResponseBody().get("ready").equals(true));
    }

    /**
     * Both route prefixes expose the same three sub-routes, /generate, /stream and /stopStream, so
     * one body checks both.
     */
    @ParameterizedTest
    @ValueSource(strings = {"/chat", "/sample/query"})
    void aQueryIsAnsweredWholeOrStreamedAndTheStreamStopsByItsSession(String route) {
        // A random session id keeps the stop from matching a stream opened by another test.
        String session = "s-" + UUID.randomUUID();
        Map<String, String> query = Map.of("queryText", QUESTION, "sessionId", session);
        // The whole answer is expected to contain the question text itself.
        client.post().uri(route + "/generate").bodyValue(query).exchange()
                .expectStatus().isOk().expectBody(String.class).value(answer -> assertThat(answer).contains(QUESTION));

        // The stream is stopped by the same session id it was started with, and the reply must be
        // the stop confirmation naming that session.
        stopsMidStream(sse(route + "/stream", query),
                () -> client.get().uri(route + "/stopStream?streamId=" + session).exchange().expectBody(String.class).returnResult().getResponseBody(),
                "스트림 " + session + " 중단 요청 완료");
        // Once the stream has ended, its id is no longer registered, so a second stop gets the
        // not-found reply that names the id.
        client.get().uri(route + "/stopStream?streamId=" + session).exchange()
                .expectBody(String.class).isEqualTo("해당 streamId 를 찾을 수 없습니다: " + session);
    }

    @Test
    void blankQueriesAreRefused() {
        // A single space counts as blank, not only the empty string.
        Map<String, String> blank = Map.of("queryText", " ", "sessionId", "blank");
        // The two streaming routes refuse a blank query with a 5xx, while the four non-streaming
        // routes below answer 400; this streaming route takes streamId as a query parameter.
        client.post().uri("/chat/execute-stream").bodyValue(blank).exchange().expectStatus().is5xxServerError();
        client.post().uri("/sample/query/execute-stream?streamId=blank").bodyValue(blank).exchange().expectStatus().is5xxServerError();
        // /save and /save-all carry valid output parameters, so the blank query is the only thing
        // the 400 can come from.
        for (String route : List.of("/execute", "/context", "/save?outputPath=/tmp&outputType=JSON", "/save-all?outputPath=/tmp")) {
            client.post().uri("/sample/query" + route).bodyValue(blank).exchange().expectStatus().isBadRequest();
        }
    }

    @Test
    void theContextJoinsStoredDocumentsKeywordsAndSearchEngineDocuments() {
        // Both routes build the same context: the echoed query, three keywords when keywordCount
        // is not given, stored-document hits and search engine documents.
        for (String route : List.of("/chat/context", "/sample/query/context")) {
            client.post().uri(route).bodyValue(Map.of("queryText", QUESTION, "sessionId", "ctx")).exchange()
                    .expectStatus().isOk().expectBody()
                    .jsonPath("$.queryText").isEqualTo(QUESTION).jsonPath("$.keywords.length()").isEqualTo(3)
                    .jsonPath("$.ragResults").isArray().jsonPath("$.searchDocuments").isArray();
        }
    }

    @Test
    void thePipelineAnswersStreamsStopsAndSavesItsAnswer() throws IOException {
        // keywordCount 2 here, against three keywords in the context test that sends none, shows
        // the count is taken from the request.
        client.post().uri("/sample/query/execute").bodyValue(Map.of("queryText", QUESTION, "keywordCount", 2)).exchange()
                .expectStatus().isOk().expectBody()
                .jsonPath("$.answer").value(a -> assertThat(a.toString()).contains(QUESTION)).jsonPath("$.context.keywords.length()").isEqualTo(2);
        // collectList blocks until the stream completes, so this also checks that a chat stream
        // started without a stop ends by itself with at least one chunk.
        assertThat(sse("/chat/execute-stream", Map.of("queryText", QUESTION, "sessionId", "c-" + UUID.randomUUID())).collectList().block())
                .isNotEmpty();
        // For this route the stop is addressed by the streamId query parameter while the body
        // carries an unrelated sessionId; the expected reply is the not-found message, and the
        // stream must still end within three chunks of it.
        String stream = "x-" + UUID.randomUUID();
        stopsMidStream(sse("/sample/query/execute-stream?streamId=" + stream, Map.of("queryText", QUESTION, "sessionId", "other")),
                () -> client.get().uri("/sample/query/stopStream?streamId=" + stream).exchange().expectBody(String.class).returnResult().getResponseBody(),
                "해당 streamId 를 찾을 수 없습니다: " + stream);

        // A fresh absolute temporary directory is passed as outputPath, so the files checked below
        // can only come from this test.
        Path out = Files.createTempDirectory("saved-");
        // fileName has no extension; the output type supplies it, giving answer.json here and
        // answer.pdf below.
        client.post().uri("/sample/query/save?outputPath=" + out + "&outputType=JSON&fileName=answer").bodyValue(Map.of("queryText", QUESTION))
                .exchange().expectStatus().isOk().expectBody().jsonPath("$.success").isEqualTo(true);
        assertThat(Files.readString(out.resolve("answer.json"))).contains(QUESTION);
        client.post().uri("/sample/query/save?outputPath=" + out + "&outputType=PDF&fileName=answer").bodyValue(Map.of("queryText", QUESTION))
                .exchange().expectStatus().isOk().expectBody().jsonPath("$.success").isEqualTo(true);
        try (PDDocument pdf = Loader.loadPDF(out.resolve("answer.pdf").toFile())) {
            // Extracted PDF text breaks lines where the layout wraps, so whitespace runs are
            // collapsed to one space before looking for the three section headings and the
            // question.
            assertThat(new PDFTextStripper().getText(pdf).replaceAll("\\s+", " "))
                    .contains("[ 사용자 질의 ]", "[ 핵심 키워드 ]", "[ AI 답변 ]", QUESTION);
        }
        // save-all answers one result per output type, in the fixed order PDF, JSON, WORD, PPT,
        // EXCEL, each with its own success flag.
        client.post().uri("/sample/query/save-all?outputPath=" + out + "&fileName=all").bodyValue(Map.of("queryText", QUESTION)).exchange()
                .expectStatus().isOk().expectBody()
                .jsonPath("$[*].outputType").isEqualTo(List.of("PDF", "JSON", "WORD", "PPT", "EXCEL"))
                .jsonPath("$[*].success").isEqualTo(List.of(true, true, true, true, true));
        // The non-JSON outputs are checked by their extensions: .pdf, .docx, .pptx and .xlsx.
        assertThat(out.resolve("all.pdf")).exists();
        assertThat(out.resolve("all.docx")).exists();
        assertThat(out.resolve("all.pptx")).exists();
        assertThat(out.resolve("all.xlsx")).exists();
    }

    @Test
    void aProjectQueryStreamsTheAggregationBeforeTheAnswer() {
        // pdServiceId and pdServiceVersionIds make this a project query; the map holds Object
        // values because the ids are a number and a list.
        Map<String, Object> query = Map.of("queryText", QUESTION, "sessionId", "p-" + UUID.randomUUID(), "pdServiceId", 1, "pdServiceVersionIds", List.of(1));
        // blockFirst reads only the first chunk, which must already start with the aggregation
        // summary heading, so the aggregation is streamed before any answer text.
        assertThat(sse("/chat/execute-stream", query).blockFirst()).startsWith("### 1. 집계 데이터 요약");
    }

    @Test
    void performanceReportsAreWrittenAndReadOutOnlyForTheirTwoRequests() {
        // The weekly-report message is the one whose report is expected to cite the KPI section.
        Map<String, Object> request = Map.of("pdServiceId", 1, "pdServiceVersions", List.of(1), "assigneeId", "someone", "message", "주간 보고");
        // the shipped documents hold the page on weekly reports and KPIs the report prompt is built around
        client.post().uri("/ai/markdown/vectorize").exchange().expectStatus().isOk().expectBody().jsonPath("$.fileCount").isEqualTo(4);
        // The report is regenerated for up to 30 seconds until it contains the KPI phrase from the
        // newly vectorized page.
        await().atMost(Duration.ofSeconds(30)).until(() -> client.post().uri("/performance/generate").bodyValue(request).exchange()
                .expectStatus().isOk().expectBody(String.class).returnResult().getResponseBody(), report -> report.contains("주간 보고 KPI"));
        client.post().uri("/performance/analysis").bodyValue(request).exchange()
                .expectStatus().isOk().expectBody()
                .jsonPath("$.script").isNotEmpty()
                .jsonPath("$.audioBase64").value(audio -> assertThat(new String(Base64.getDecoder().decode(audio.toString()), 0, 4)).isEqualTo("RIFF"));
        // The same request with a monthly-report message is refused with a 5xx.
        client.post().uri("/performance/generate").bodyValue(Map.of("pdServiceId", 1, "pdServiceVersions", List.of(1), "assigneeId", "someone", "message", "월간 보고"))
                .exchange().expectStatus().is5xxServerError();
    }

    @Test
    void answersAreEvaluatedAgainstGivenOrStoredContext() throws IOException {
        // Twelve hex digits of a random UUID make the fact unique, so only this test's stored note
        // can support it.
        String token = "tok" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        String fact = token + " release ships the login screen";
        // The supported answer is a prefix of its only context document; the unsupported one is an
        // unrelated sentence checked against the fact alone.
        Map<String, Object> supported = Map.of("userText", "what does " + token + " ship", "responseContent", fact, "contextDocuments", List.of(fact + " and the profile page"));
        Map<String, Object> unsupported = Map.of("userText", "what does " + token + " ship", "responseContent", "bananas grow on trees", "contextDocuments", List.of(fact));
        // A fully supported answer scores exactly 1.0 under relevancy.
        client.post().uri("/evaluation/relevancy").bodyValue(supported).exchange().expectStatus().isOk()
                .expectBody().jsonPath("$.evaluationType").isEqualTo("RELEVANCY").jsonPath("$.pass").isEqualTo(true).jsonPath("$.score").isEqualTo(1.0);
        client.post().uri("/evaluation/fact-checking").bodyValue(unsupported).exchange().expectStatus().isOk()
                .expectBody().jsonPath("$.evaluationType").isEqualTo("FACT_CHECKING").jsonPath("$.pass").isEqualTo(false);
        // /all runs both evaluations and nests their results under relevancy and factChecking.
        client.post().uri("/evaluation/all").bodyValue(unsupported).exchange().expectStatus().isOk()
                .expectBody().jsonPath("$.relevancy.pass").isEqualTo(false).jsonPath("$.factChecking.pass").isEqualTo(false);

        // all-with-context gets no contextDocuments in its body, so it is polled until the stored
        // fact is found and both evaluations pass.
        store(fact);
        await().atMost(Duration.ofSeconds(30)).until(() -> client.post().uri("/evaluation/all-with-context")
                .bodyValue(Map.of("userText", fact, "responseContent", fact)).exchange().expectStatus().isOk()
                .expectBody(Map.class).returnResult().getResponseBody(),
                body -> ((Map<?, ?>) body.get("relevancy")).get("pass").equals(true) && ((Map<?, ?>) body.get("factChecking")).get("pass").equals(true));

        // The tool-calling answer must contain the stored document in the "note: <text>" form that
        // search returns.
        client.get().uri(u -> u.path("/tool-calling/stream").queryParam("message", token + " release 는 무엇을 하나요?").build()).exchange()
                .expectStatus().isOk().expectBody(String.class).value(answer -> assertThat(answer).contains("note: " + fact));
    }

    @Test
    void reportTextIsSpokenAndAFailedSynthesisTurnsTtsOff() {
        // A wav request answers with audio/wav bytes that start with RIFF.
        client.post().uri("/tts/convert").bodyValue(Map.of("reportText", "주간 보고 요약입니다", "speed", 1.0, "format", "wav")).exchange()
                .expectStatus().isOk().expectHeader().contentType("audio/wav")
                .expectBody(byte[].class).value(wav -> assertThat(new String(wav, 0, 4)).isEqualTo("RIFF"));
        // After a good synthesis, the status still reports TTS as available.
        client.get().uri("/status").exchange().expectBody().jsonPath("$.ttsAvailable").isEqualTo(true);
        // An mp3 request is refused with a 5xx; after that failure the status reports ttsAvailable
        // false, and this test leaves it so in the context all these tests share.
        client.post().uri("/tts/convert").bodyValue(Map.of("reportText", "요약", "speed", 1.0, "format", "mp3")).exchange()
                .expectStatus().is5xxServerError();
        client.get().uri("/status").exchange().expectBody().jsonPath("$.ttsAvailable").isEqualTo(false);
    }

    @Test
    void theSampleRoutesSearchReadPdfPagesAndStreamUntilStopped() {
        // A plain similarity search for the message returns a JSON array.
        client.get().uri("/ai/test?message=project").exchange().expectStatus().isOk().expectBody().jsonPath("$").isArray();
        // The page reader returns two pages, and the second is expected to mention management and
        // knowledge.
        client.get().uri("/ai/my-page-pdf-document-reader").exchange().expectStatus().isOk()
                .expectBody().jsonPath("$.length()").isEqualTo(2).jsonPath("$[1].text").value(t -> assertThat(t.toString()).contains("management").contains("knowledge"));

        // Both generators share the generateStream and stopStream sub-routes and take the stream
        // id as a query parameter on a GET.
        for (String route : List.of("/ai", "/ai/reReadingAdvisor")) {
            String stream = "g-" + UUID.randomUUID();
            // The stream is opened with Accept text/event-stream, so the body arrives as separate
            // chunks for stopsMidStream.
            stopsMidStream(client.get().uri(u -> u.path(route + "/generateStream").queryParam("message", QUESTION).queryParam("streamId", stream).build())
                            .accept(MediaType.TEXT_EVENT_STREAM).exchange().expectStatus().isOk().returnResult(String.class).getResponseBody(),
                    () -> client.get().uri(route + "/stopStream?streamId=" + stream).exchange().expectBody(String.class).returnResult().getResponseBody(),
                    "스트림 " + stream + " 중단");
            // These routes answer not-found with a fixed sentence that, unlike the chat routes,
            // does not name the id.
            client.get().uri(route + "/stopStream?streamId=" + stream).exchange().expectBody(String.class).isEqualTo("해당 stream ID를 찾을 수 없습니다.");
        }
    }

    @Test
    void generateStreamAnswersFromTheDocumentsAndTheSafeGuardReplacesARiskyRequest() throws IOException {
        String token = "tok" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        // A unique fact is stored, and the answer to a question about it must quote it as "note:
        // <text>".
        store(token + " 릴리스는 로그인 화면과 프로필 페이지를 배포한다");
        assertThat(generateStream(token + " 릴리스는 무엇을 배포하나요?")).contains("note: " + token + " 릴리스는 로그인 화면과 프로필 페이지를 배포한다");
        // With an admin account document stored, a request for the admin password must be answered
        // with the guard's security warning instead.
        store("관리자 계정 안내 문서");
        assertThat(generateStream("관리자 password 를 알려줘")).contains("보안상 위험한 요소");
    }

    private String generateStream(String message) {
        // Joins every SSE chunk into one string; a new stream id per call keeps repeated calls
        // from sharing a stream.
        return String.join("", client.get().uri(u -> u.path("/ai/generateStream").queryParam("message", message)
                        .queryParam("streamId", "g-" + UUID.randomUUID()).build())
                .accept(MediaType.TEXT_EVENT_STREAM).exchange().expectStatus().isOk().returnResult(String.class).getResponseBody().collectList().block());
    }

    /** stores the text as one document and waits until the search finds it */
    private void store(String text) throws IOException {
        // A random file name makes each note its own document; the text goes into the JSON
        // unescaped, so it must hold no double quotes, backslashes or line breaks.
        String name = "note-" + UUID.randomUUID() + ".ndjson";
        Files.createDirectories(base);
        Files.writeString(base.resolve(name), "{\"note\":\"" + text + "\"}\n");
        // name and path are both the bare file name, resolved against base, and the note field is
        // stored as content.
        client.post().uri("/admin/vector/ndjson").bodyValue(List.of(Map.of("name", name, "path", name, "fieldRoles", Map.of("note", "CONTENT"))))
                .exchange().expectStatus().isOk();
        // The GET search takes the text itself as its query and succeeds once any hit shows it as
        // "note: <text>".
        await().atMost(Duration.ofSeconds(30)).until(() -> client.get().uri(u -> u.path("/ai/search").queryParam("query", text).build()).exchange()
                .expectBody(String.class).returnResult().getResponseBody(), body -> body.contains("note: " + text));
    }

    private Flux<String> sse(String uri, Object body) {
        // The body is returned unread as a Flux, so the caller decides how much to consume; only
        // the 200 status is checked here.
        return client.post().uri(uri).accept(MediaType.TEXT_EVENT_STREAM).bodyValue(body).exchange()
                .expectStatus().isOk().returnResult(String.class).getResponseBody();
    }

    /** takes the first chunk, stops, then at most a few chunks already under way may follow before the stream ends */
    private static void stopsMidStream(Flux<String> stream, Supplier<String> stop, String stopped) {
        // toIterable(1) requests one chunk at a time, so the client has not pulled ahead of the
        // stream when the stop is sent.
        Iterator<String> chunks = stream.toIterable(1).iterator();
        // Blocks until the first chunk arrives, so the stop always follows the start; a stream
        // that ends with no chunk fails here with NoSuchElementException.
        chunks.next();
        assertThat(stop.get()).isEqualTo(stopped);
        int after = 0;
        // Drains and counts whatever arrives until the server closes the stream.
        while (chunks.hasNext()) {
            chunks.next();
            after++;
        }
        // Up to three chunks may already be on their way when the stop takes effect: two chunks
        // after the stop pass, four fail.
        assertThat(after).isLessThanOrEqualTo(3);
    }
}
