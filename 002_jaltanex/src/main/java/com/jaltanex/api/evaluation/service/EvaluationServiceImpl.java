/*
 * Scores a chat answer against a question and its context by running Spring AI's relevancy and
 * fact-checking evaluators on the injected ChatModel. Each evaluator's pass/fail verdict becomes
 * an EvaluationResultVO with a 1.0 or 0.0 score and a fixed Korean message. The evaluator calls
 * block, so each one runs inside Mono.fromCallable on the boundedElastic scheduler. evaluateAll
 * chains the two evaluations one after the other into a FullEvaluationResultVO.
 * evaluateAllWithContext first replaces the context with documents found in the vector store for
 * the question, then hands off to evaluateAll.
 */
package com.jaltanex.api.evaluation.service;

import com.jaltanex.api.evaluation.model.dto.EvaluationRequestDTO;
import com.jaltanex.api.evaluation.model.vo.EvaluationResultVO;
import com.jaltanex.api.evaluation.model.vo.FullEvaluationResultVO;
import com.jaltanex.api.util.advisors.SimpleLogAdvisor;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.ai.chat.client.ChatClient;
import org.springframework.ai.chat.evaluation.FactCheckingEvaluator;
import org.springframework.ai.chat.evaluation.RelevancyEvaluator;
import org.springframework.ai.chat.model.ChatModel;
import org.springframework.ai.document.Document;
import org.springframework.ai.evaluation.EvaluationRequest;
import org.springframework.ai.evaluation.EvaluationResponse;
import org.springframework.ai.vectorstore.SearchRequest;
import org.springframework.ai.vectorstore.VectorStore;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;

/**
 * RAG 품질 평가 서비스 구현체 (Spring AI 기반)
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class EvaluationServiceImpl implements EvaluationService {
	
	private final ChatModel chatModel;
	
	private final VectorStore vectorStore;
	
	private final SimpleLogAdvisor simpleLogAdvisor;
	
	// 1. 관련성 평가
	@Override
	public Mono<EvaluationResultVO> evaluateRelevancy(EvaluationRequestDTO request) {
		// The evaluator and its ChatClient builder are created anew on every subscription, so no
		// evaluator state is shared between calls.
		return Mono.fromCallable(() -> {
			log.info("evaluate relevancy start");
			RelevancyEvaluator relevancyEvaluator = new RelevancyEvaluator(ChatClient.builder(chatModel));
			
			EvaluationRequest evalRequest = new EvaluationRequest(
				request.getUserText(),
				this.toContextList(request.getContextDocuments()),
				request.getResponseContent()
			);
			
			// The evaluator gives only a binary verdict, so the score is derived from it: pass
			// gives 1.0f and fail gives 0.0f, with no values in between.
			EvaluationResponse evalResponse = relevancyEvaluator.evaluate(evalRequest);
			
			// EvaluationResponse를 EvaluationResultVO로 변환
			return EvaluationResultVO.builder()
				.evaluationType("RELEVANCY")
				.pass(evalResponse.isPass())
				.score(evalResponse.isPass() ? 1.0f : 0.0f)
				.feedback(evalResponse.isPass() ?
					"AI 응답이 질문 및 문맥과 관련이 있습니다." : "AI 응답이 질문 및 문맥과 관련이 없습니다.")
				.build();
		}).subscribeOn(Schedulers.boundedElastic());
	}
	
	// 2. 팩트 체킹
	@Override
	public Mono<EvaluationResultVO> evaluateFactChecking(EvaluationRequestDTO request) {
		return Mono.fromCallable(() -> {
			log.info("FactChecking Start");
			FactCheckingEvaluator factCheckingEvaluator = new FactCheckingEvaluator(ChatClient.builder(chatModel));
			
			EvaluationRequest evalRequest = new EvaluationRequest(
				request.getUserText(),
				this.toContextList(request.getContextDocuments()),
				request.getResponseContent()
			);
			
			// Context comes through toContextList, so a request whose contextDocuments is null or
			// empty reaches the evaluator with an empty document list.
			EvaluationResponse evalResponse = factCheckingEvaluator.evaluate(evalRequest);
			
			// EvaluationResponse를 EvaluationResultVO로 변환
			return EvaluationResultVO.builder()
				.evaluationType("FACT_CHECKING")
				.pass(evalResponse.isPass())
				.score(evalResponse.isPass() ? 1.0f : 0.0f)
				.feedback(evalResponse.isPass() ?
					"AI 응답이 문서에 의해 사실적으로 뒷받침됩니다." : "AI 응답이 문서에 의해 뒷받침되지 않습니다.")
				.build();
		}).subscribeOn(Schedulers.boundedElastic());
	}
	
	// 3. 전체 평가
	@Override
	public Mono<FullEvaluationResultVO> evaluateAll(EvaluationRequestDTO request) {
		log.info("evaluate all start");
		// Runs in sequence, not in parallel: fact checking is subscribed only after relevancy
		// emits. If relevancy errors, fact checking never runs and the error propagates to the
		// combined Mono.
		return this.evaluateRelevancy(request)
			.flatMap(relevancyResult -> this.evaluateFactChecking(request)
				.map(factCheckingResult -> FullEvaluationResultVO.builder()
					.relevancy(relevancyResult)
					.factChecking(factCheckingResult)
					.build()));
	}
	
	// 4. RAG 컨텍스트 자동 주입 + 평가
	@Override
	public Mono<FullEvaluationResultVO> evaluateAllWithContext(EvaluationRequestDTO request) {
		return Mono.fromCallable(() -> {
				log.info("evaluateAllWithContext start");
				// Returns at most three documents, and drops any scoring below 0.7 similarity to
				// the user text. If none qualify, contextTexts is empty and both evaluators
				// receive an empty context.
				List<Document> relevantDocs = vectorStore.similaritySearch(
					SearchRequest.builder()
						.query(request.getUserText())
						.topK(3)
						.similarityThreshold(0.7)
						.build()
				);
				
				List<String> contextTexts = relevantDocs.stream()
					.map(Document::getText)
					.toList();
				
				// Builds a new DTO carrying only userText and responseContent, so any
				// contextDocuments the caller supplied are replaced by the search results rather
				// than merged with them.
				return EvaluationRequestDTO.builder()
					.userText(request.getUserText())
					.responseContent(request.getResponseContent())
					.contextDocuments(contextTexts)
					.build();
			})
			.subscribeOn(Schedulers.boundedElastic())
			.flatMap(this::evaluateAll);
	}
	
	/**
	 * 문서를 List<Document> 형태로 변환
	 */
	private List<Document> toContextList(List<String> documents) {
		// Null and empty input both map to an empty list, so the evaluation request is never built
		// with a null context.
		if (Objects.isNull(documents)) {
			return Collections.emptyList();
		}
		
		if (documents.isEmpty()) {
			return Collections.emptyList();
		}
		
		return documents.stream()
			.map(doc -> Document.builder()
				.text(doc)
				.build())
			.toList();
	}
	
}
