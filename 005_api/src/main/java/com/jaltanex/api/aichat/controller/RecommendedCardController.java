/*
 * Provides list, read, create, update and delete endpoints for recommended cards by delegating to
 * RecommendedCardService. Unlike AiChatController, each service call runs directly in the handler
 * before the Mono is built, so it executes on the calling thread, and nothing checks the caller's
 * identity. A null from a read or update becomes 404.
 */
package com.jaltanex.api.aichat.controller;

import com.jaltanex.api.aichat.domain.RecommendedCard;
import com.jaltanex.api.aichat.service.RecommendedCardService;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Mono;

@Slf4j
@RestController
@RequestMapping("/auth-user/api/aichat/recommended-cards")
@RequiredArgsConstructor
public class RecommendedCardController {

	private final RecommendedCardService recommendedCardService;

	// 전체 카드 목록 조회
	@GetMapping
	public Mono<ResponseEntity<List<RecommendedCard>>> getCards() {
		// The service is called eagerly, and Mono.just only wraps the result that is already
		// loaded.
		List<RecommendedCard> cards = recommendedCardService.findAllCards();
		return Mono.just(ResponseEntity.ok(cards));
	}

	// 단건 조회
	@GetMapping("/{cardId}")
	public Mono<ResponseEntity<RecommendedCard>> getCard(@PathVariable String cardId) {
		RecommendedCard card = recommendedCardService.findCardById(cardId);
		// A null card means none was found under this id, so the response is 404 with no body.
		if (card == null) {
			return Mono.just(ResponseEntity.<RecommendedCard>notFound().build());
		}
		return Mono.just(ResponseEntity.ok(card));
	}

	// 카드 저장
	@PostMapping
	public Mono<ResponseEntity<RecommendedCard>> saveCard(
		@RequestBody RecommendedCard card) {

		log.info("Save recommended card");
		// The service's returned card is sent back instead of the request body.
		RecommendedCard saved = recommendedCardService.saveCard(card);
		return Mono.just(ResponseEntity.ok(saved));
	}

	// 카드 수정
	@PutMapping("/{cardId}")
	public Mono<ResponseEntity<RecommendedCard>> updateCard(
		@PathVariable String cardId,
		@RequestBody RecommendedCard card) {

		log.info("Update recommended card: {}", cardId);
		RecommendedCard updated = recommendedCardService.updateCard(cardId, card);
		// A null from the service is treated as a missing card and answered with 404.
		if (updated == null) {
			return Mono.just(ResponseEntity.<RecommendedCard>notFound().build());
		}
		return Mono.just(ResponseEntity.ok(updated));
	}

	// 카드 삭제
	@DeleteMapping("/{cardId}")
	public Mono<ResponseEntity<Void>> deleteCard(@PathVariable String cardId) {
		log.info("Delete recommended card: {}", cardId);
		// The controller answers 200 without checking whether a card with this id existed.
		recommendedCardService.deleteCard(cardId);
		return Mono.just(ResponseEntity.ok().build());
	}
}
