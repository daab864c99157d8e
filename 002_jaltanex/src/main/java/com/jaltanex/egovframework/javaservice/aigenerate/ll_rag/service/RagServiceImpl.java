/*
 * Finds documents in a vector store and asks a chat model for answers built with them, either as
 * one finished string or as a token stream that can be stopped by its ID. search queries the store
 * directly and maps each hit to a result VO, while ragStream and ragGenerate give the same store
 * to an advisor built per call, which retrieves documents and adds them to the prompt before the
 * model sees the user text. streamStatus is the state shared by ragStream and stopStream:
 * ragStream registers a flag, its end callbacks remove it, and stopStream can only reach a stream
 * while that flag exists.
 */
package com.jaltanex.egovframework.javaservice.aigenerate.ll_rag.service;

import com.jaltanex.egovframework.javaservice.aigenerate.l_query.model.UserQueryDTO;
import com.jaltanex.egovframework.javaservice.aigenerate.ll_rag.model.RagResultVO;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.ai.chat.client.ChatClient;
import org.springframework.ai.chat.model.ChatModel;
import org.springframework.ai.document.Document;
import org.springframework.ai.rag.advisor.RetrievalAugmentationAdvisor;
import org.springframework.ai.rag.generation.augmentation.ContextualQueryAugmenter;
import org.springframework.ai.rag.retrieval.search.VectorStoreDocumentRetriever;
import org.springframework.ai.vectorstore.SearchRequest;
import org.springframework.ai.vectorstore.VectorStore;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;

/**
 * RAG(Retrieval-Augmented Generation) 서비스 구현체
 *
 * <p>{@link VectorStore} 에서 유사도 검색으로 관련 문서를 조회한 뒤,
 * {@link RetrievalAugmentationAdvisor} 를 통해 LLM 프롬프트에 컨텍스트를 자동 주입합니다.
 *
 * <p>벡터 스토어 검색 파라미터:
 * <ul>
 *   <li>{@code DEFAULT_TOP_K = 5}  : 상위 5개 문서 검색</li>
 *   <li>{@code DEFAULT_THRESHOLD = 0.7} : 유사도 0.7 이상만 반환</li>
 * </ul>
 *
 * @see RagService
 * @see VectorStore
 * @see RetrievalAugmentationAdvisor
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class RagServiceImpl implements RagService {

    /** 기본 검색 결과 수 */
    private static final int    DEFAULT_TOP_K     = 5;

    /** 기본 유사도 임계값 */
    private static final double DEFAULT_THRESHOLD  = 0.7;

    /**
     * A new ChatClient is built from this model on every ragStream and ragGenerate call, so no
     * client state carries over between requests.
     */
    private final ChatModel          chatModel;
    /**
     * The same store serves both direct search and the retriever inside each RAG advisor, so both
     * paths see the same documents.
     */
    private final VectorStore        vectorStore;
    /**
     * Stop flags keyed by stream ID. ragStream adds an entry and removes it when the stream
     * completes, errors or is cancelled; stopStream only sets a flag that already exists.
     */
    private final ConcurrentHashMap<String, AtomicBoolean> streamStatus = new ConcurrentHashMap<>();

    // ──────────────────────────────────────────────────────────────────────
    // 유사도 검색
    // ──────────────────────────────────────────────────────────────────────

    @Override
    public List<RagResultVO> search(UserQueryDTO query, int topK, double threshold) {
        log.info("RagServiceImpl :: search | queryText={}, topK={}, threshold={}",
                query.getQueryText(), topK, threshold);

        // topK caps the hit count and threshold drops weaker matches, so with topK 2 and threshold
        // 0.7 at most two documents scoring 0.7 or more come back; an empty list is returned as
        // is.
        List<Document> documents = vectorStore.similaritySearch(
                SearchRequest.builder()
                        .query(query.getQueryText())
                        .topK(topK)
                        .similarityThreshold(threshold)
                        .build()
        );

        log.info("RagServiceImpl :: search | 검색된 문서 수={}", documents.size());

        // A document without a score gets 0.0 here, so callers can read the score without a null
        // check.
        return documents.stream()
                .map(doc -> RagResultVO.builder()
                        .id(doc.getId())
                        .content(doc.getText())
                        .score(doc.getScore() != null ? doc.getScore() : 0.0)
                        .metadata(doc.getMetadata())
                        .build())
                .collect(Collectors.toList());
    }

    // ──────────────────────────────────────────────────────────────────────
    // RAG 스트림 생성
    // ──────────────────────────────────────────────────────────────────────

    @Override
    public Flux<String> ragStream(UserQueryDTO query, String streamId, int topK, double threshold) {
        log.info("RagServiceImpl :: ragStream | sessionId={}, queryText={}, topK={}, threshold={}",
                streamId, query.getQueryText(), topK, threshold);

        // The flag is registered when ragStream is called, before anyone subscribes, so stopStream
        // can find it even before the first token arrives; a repeated streamId replaces the
        // earlier flag.
        streamStatus.put(streamId, new AtomicBoolean(false));

        // The advisor is built per call so each request uses its own topK and threshold.
        RetrievalAugmentationAdvisor ragAdvisor = buildRagAdvisor(topK, threshold);

        return ChatClient.builder(chatModel)
                .build()
                .prompt()
                .advisors(ragAdvisor)
                .user(query.getQueryText())
                .stream()
                .content()
                .takeUntil(chunk -> streamStatus.getOrDefault(streamId, new AtomicBoolean(false)).get())
                .doOnComplete(() -> {
                    // Each end path, whether completion, error or cancel, removes the entry so
                    // finished streams do not stay in the map; a stream ended by stopStream
                    // completes through takeUntil and so also lands here.
                    log.info("RagServiceImpl :: ragStream 완료 | streamId={}", streamId);
                    streamStatus.remove(streamId);
                })
                .doOnError(e -> {
                    log.error("RagServiceImpl :: ragStream 오류 | streamId={} | error={}",
                            streamId, e.getMessage(), e);
                    streamStatus.remove(streamId);
                })
                .doOnCancel(() -> {
                    log.info("RagServiceImpl :: ragStream 취소 | streamId={}", streamId);
                    streamStatus.remove(streamId);
                });
    }

    // ──────────────────────────────────────────────────────────────────────
    // RAG 단일 응답 생성
    // ──────────────────────────────────────────────────────────────────────

    @Override
    public Mono<String> ragGenerate(UserQueryDTO query, int topK, double threshold) {
        log.info("RagServiceImpl :: ragGenerate | sessionId={}, queryText={}, topK={}, threshold={}",
                query.getSessionId(), query.getQueryText(), topK, threshold);

        // call() blocks until the model answers, so the work is wrapped in fromCallable and moved
        // to boundedElastic; nothing is retrieved or sent until the Mono is subscribed.
        return Mono.fromCallable(() -> {
                    RetrievalAugmentationAdvisor ragAdvisor = buildRagAdvisor(topK, threshold);

                    String result = ChatClient.builder(chatModel)
                            .build()
                            .prompt()
                            .advisors(ragAdvisor)
                            .user(query.getQueryText())
                            .call()
                            .content();

                    log.info("RagServiceImpl :: ragGenerate 완료 | sessionId={}", query.getSessionId());
                    return result;
                })
                .subscribeOn(Schedulers.boundedElastic());
    }

    // ──────────────────────────────────────────────────────────────────────
    // 스트림 중단
    // ──────────────────────────────────────────────────────────────────────

    @Override
    public String stopStream(String streamId) {
        // The flag is only read by takeUntil when the next chunk arrives, so the stream stops
        // after that chunk is emitted rather than at once; if no further chunk comes, the stream
        // runs to its own end.
        AtomicBoolean flag = streamStatus.get(streamId);
        if (flag != null) {
            flag.set(true);
            log.info("RagServiceImpl :: stopStream | streamId={} 중단 요청", streamId);
            return "스트림 " + streamId + " 중단 요청 완료";
        }
        // Reached for an unknown ID or one whose stream has already ended and removed its entry;
        // no entry is created, so a later ragStream with that ID starts unstopped.
        log.warn("RagServiceImpl :: stopStream | streamId={} 를 찾을 수 없음", streamId);
        return "해당 streamId 를 찾을 수 없습니다: " + streamId;
    }

    // ──────────────────────────────────────────────────────────────────────
    // Private - RAG Advisor 빌더
    // ──────────────────────────────────────────────────────────────────────

    /**
     * {@link RetrievalAugmentationAdvisor} 를 생성한다.
     *
     * <p>{@link VectorStoreDocumentRetriever} 로 유사도 검색 결과를 가져오고,
     * {@link ContextualQueryAugmenter} 로 검색 결과를 LLM 프롬프트에 주입합니다.</p>
     *
     * @param topK      최대 검색 결과 수
     * @param threshold 유사도 임계값 (0.0 ~ 1.0)
     * @return 설정된 {@link RetrievalAugmentationAdvisor}
     */
    private RetrievalAugmentationAdvisor buildRagAdvisor(int topK, double threshold) {
        // allowEmptyContext(true) lets the user query go on to the model even when no document
        // passes the threshold, instead of the request being treated as having no usable context.
        return RetrievalAugmentationAdvisor.builder()
                .documentRetriever(
                        VectorStoreDocumentRetriever.builder()
                                .vectorStore(vectorStore)
                                .topK(topK)
                                .similarityThreshold(threshold)
                                .build()
                )
                .queryAugmenter(
                        ContextualQueryAugmenter.builder()
                                .allowEmptyContext(true)
                                .build()
                )
                .build();
    }
}
