/*
 * Streams a retrieval-augmented chat answer that can be stopped by id. generateStream stores a
 * false flag under the caller's streamId, builds a chat client for each request, and chains the
 * logging, retrieval and re-reading advisors. The Flux checks the flag on every chunk. stopStream,
 * called with the same id, sets that flag. Completion, error and cancellation each remove the
 * entry.
 */
package com.jaltanex.api.sample.rereading;

import com.jaltanex.api.util.advisors.SimpleLogAdvisor;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.RequiredArgsConstructor;

import org.springframework.ai.chat.client.ChatClient;
import org.springframework.ai.rag.advisor.RetrievalAugmentationAdvisor;
import org.springframework.ai.chat.client.advisor.api.Advisor;
import org.springframework.ai.chat.model.ChatModel;
import org.springframework.ai.chat.prompt.PromptTemplate;
import org.springframework.ai.rag.generation.augmentation.ContextualQueryAugmenter;
import org.springframework.ai.rag.retrieval.search.VectorStoreDocumentRetriever;
import org.springframework.ai.vectorstore.VectorStore;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Flux;

@RestController
@RequiredArgsConstructor
class SampleReReadingAdvisorController {
    /**
     * Entries are removed on completion, error or cancellation of the subscription.
     */
    private final ConcurrentHashMap<String, AtomicBoolean> streamStatus = new ConcurrentHashMap<>();
    private final ChatModel chatModel;
    private final VectorStore vectorStore;
    private final SimpleLogAdvisor simpleLogAdvisor;

    // stream 중단 API
    @GetMapping("/ai/reReadingAdvisor/stopStream")
    public String stopStream(@RequestParam("streamId") String streamId) {
        // An id is unknown before generateStream registers it and again after its stream has
        // ended.
        if (streamStatus.containsKey(streamId)) {
            // The model call is not interrupted: takeUntil reads the flag only when the next chunk
            // arrives, lets that chunk through, then completes.
            streamStatus.get(streamId).set(true);  // 중단
            return "스트림 " + streamId + " 중단";
        }
        return "해당 stream ID를 찾을 수 없습니다.";
    }

    // Stream API
    @GetMapping("/ai/reReadingAdvisor/generateStream")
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

        // Only documents scoring at least 0.5 fill {context}, and because empty context is not
        // allowed, a search with no hits is not answered from the plain query.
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
                .build();

        // The order is one above the retrieval advisor's, so re-reading runs after retrieval on
        // the request. The text it repeats is therefore the augmented prompt, context included.
        // Because the order comes from getOrder, changing the retrieval advisor's order moves this
        // one too.
        Advisor reReadingAdvisor = new ReReadingAdvisor().withOrder(retrievalAugmentationAdvisor.getOrder() + 1);

        // 스트림을 생성하고 중간에 중단 가능하게 처리
        Flux<String> streamFlux = chatClient
                .prompt()
                .advisors(simpleLogAdvisor, retrievalAugmentationAdvisor, reReadingAdvisor)
                .user(message)
                .stream()
                .content()
                .takeUntil(data -> streamStatus.get(streamId).get())  // streamId가 중단 신호일 때 스트림 중단
                .doOnComplete(() -> streamStatus.remove(streamId))  // 완료 시 상태 제거
                .doOnError(error -> streamStatus.remove(streamId))  // 오류 시 상태 제거
                .doOnCancel(() -> streamStatus.remove(streamId));   // 구독 취소 시 상태 제거


        // The flag is stored before this method returns, so stopStream can find the id even before
        // the first chunk arrives.
        return streamFlux;
    }

}
