package com.jaltanex.api.sample;

import com.jaltanex.api.util.advisors.SimpleLogAdvisor;
import com.jaltanex.api.sample.safeguard.SafeGuardAdvisor;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.RequiredArgsConstructor;

import org.springframework.ai.chat.client.ChatClient;
import org.springframework.ai.rag.advisor.RetrievalAugmentationAdvisor;
import org.springframework.ai.chat.client.advisor.api.Advisor;
import org.springframework.ai.chat.model.ChatModel;
import org.springframework.ai.chat.prompt.PromptTemplate;
import org.springframework.ai.document.Document;
import org.springframework.ai.rag.generation.augmentation.ContextualQueryAugmenter;
import org.springframework.ai.rag.retrieval.search.VectorStoreDocumentRetriever;
import org.springframework.ai.vectorstore.VectorStore;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Flux;

/**
 * Each stream is keyed by a caller-chosen streamId. That id is the only handle the stop endpoint
 * has, so a stream can only be stopped by a client that knows its id.
 */
@RestController
@RequiredArgsConstructor
class SampleController {
    /**
     * The flag is created when a stream starts and removed on completion, error or cancellation.
     * Both lambdas look the flag up by id on every chunk, so an id should not be reused while its
     * stream is running.
     */
    private final ConcurrentHashMap<String, AtomicBoolean> streamStatus = new ConcurrentHashMap<>();
    private final ChatModel chatModel;
    private final VectorStore vectorStore;
    private final MyPagePdfDocumentReader myPagePdfDocumentReader;
    private final SimpleLogAdvisor simpleLogAdvisor;
    private final SafeGuardAdvisor safeGuardAdvisor;

    @GetMapping("/ai/test")
    public List<Document> getTest(@RequestParam("message") String message) {
        // This searches with the store's default search settings and no similarity threshold. It
        // can therefore return documents that generateStream would filter out at 0.5.
        List<Document> results = vectorStore.similaritySearch(
                message);
        return results;
    }

    @GetMapping("/ai/my-page-pdf-document-reader")
    public List<Document> getMyPagePdfDocumentReader() {
        return myPagePdfDocumentReader.getDocsFromPdf();
    }

    // stream 중단 API
    @GetMapping("/ai/stopStream")
    public String stopStream(@RequestParam("streamId") String streamId) {
        // Only ids started through this controller's generateStream and not yet finished are
        // found. The re-reading controller keeps its own map.
        if (streamStatus.containsKey(streamId)) {
            streamStatus.get(streamId).set(true);  // 중단
            return "스트림 " + streamId + " 중단";
        }
        return "해당 stream ID를 찾을 수 없습니다.";
    }

    // Stream API
    @GetMapping("/ai/generateStream")
    public Flux<String> generateStream(
            @RequestParam(value = "message", defaultValue = "오늘 날씨 어때?") String message, @RequestParam("streamId") String streamId) {
        // 스트림의 중단 상태 초기화
        streamStatus.put(streamId, new AtomicBoolean(false));

        // ChatClient 생성
        ChatClient chatClient = ChatClient.builder(this.chatModel).build();

        // PromptTemplate 정의
        PromptTemplate promptTemplate = new PromptTemplate("""
                	Context information is below.

                	---------------------
                	{context}
                	---------------------

                	Given the context information and no prior knowledge, answer the query.

                	Follow these rules:

                		주어진 요청에 대한 제공된 내용은 정보를 바탕으로, 사전 지식 없이 사용자 댓글에 답변하세요.
                		그림이나 표가 들어가는 단어는 제외하고 찾아줘.
                		문장이 끝나면 개행해줘.
                		만약 요청에 답이 없다면, 영어로 대답하지 말고 한국어로 사용자에게 답변을 할 수 없다고 알려주세요.

                	Query: {query}

                	Answer:
                """);

        // Documents scoring below 0.5 are dropped. With allowEmptyContext(false), an empty result
        // does not send the bare query to the model. The template must keep both {context} and
        // {query}. It runs after the safeguard, so the guard checks the user's question, not the
        // augmented prompt.
        Advisor retrievalAugmentationAdvisor = RetrievalAugmentationAdvisor.builder()
                .documentRetriever(VectorStoreDocumentRetriever.builder()
                        .similarityThreshold(0.5)
                        .vectorStore(this.vectorStore)
                        .build())
                .queryAugmenter(ContextualQueryAugmenter
                        .builder()
                        .allowEmptyContext(false)
                        .promptTemplate(promptTemplate)
                        .build())
                .order(safeGuardAdvisor.getOrder() + 1)
                .build();

        // 스트림을 생성하고 중간에 중단 가능하게 처리
        Flux<String> streamFlux = chatClient.prompt()
                .advisors(simpleLogAdvisor, safeGuardAdvisor, retrievalAugmentationAdvisor)
                .user(message)
                .stream()
                .content()
                .takeUntil(data -> streamStatus.get(streamId).get())  // streamId가 중단 신호일 때 스트림 중단
                .doOnComplete(() -> streamStatus.remove(streamId))  // 완료 시 상태 제거
                .doOnError(error -> streamStatus.remove(streamId)) // 오류 시 상태 제거
                .doOnCancel(() -> streamStatus.remove(streamId)); // 취소 시 상태 제거

        // The chain runs only when subscribed. The stop flag is tested after each chunk is
        // emitted, so the chunk that arrives after a stop is still sent. Completion from takeUntil
        // also runs doOnComplete, which removes the entry.
        return streamFlux;
    }
}
