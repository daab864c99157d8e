/*
 * Exposes the AI chat REST endpoints for rooms, messages, RAG documents, card context and a
 * per-user last selection, and passes each call to AiChatService using the OIDC preferred username
 * as the user id. Endpoints that address a single room first run checkRoomOwner and chain the
 * service call after it with then(), so a refused check skips the service call. Each service call
 * is wrapped in fromCallable or fromRunnable, so it runs only on subscription.
 * subscribeOn(boundedElastic) then moves that work, including the ownership lookup, off the
 * request thread.
 */
package com.jaltanex.api.aichat.controller;

import com.jaltanex.api.aichat.domain.ChatMessage;
import com.jaltanex.api.aichat.domain.ChatRoom;
import com.jaltanex.api.aichat.dto.CardContextItem;
import com.jaltanex.api.aichat.dto.ChatMessageRequest;
import com.jaltanex.api.aichat.dto.ChatRoomRequest;
import com.jaltanex.api.aichat.dto.ChatRoomUpdateRequest;
import com.jaltanex.api.aichat.dto.LastSelectionRequest;
import com.jaltanex.api.aichat.dto.RagDocsRequest;
import com.jaltanex.api.aichat.service.AiChatService;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.security.oauth2.core.oidc.user.OidcUser;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;

@Slf4j
@RestController
@RequestMapping("/auth-user/api/aichat")
@RequiredArgsConstructor
public class AiChatController {

	private final AiChatService aiChatService;

	@PostMapping("/rooms")
	public Mono<ResponseEntity<ChatRoom>> createRoom(
		@AuthenticationPrincipal OidcUser oidcUser,
		@RequestBody(required = false) ChatRoomRequest request
	) {
		// The body is optional, so with no body every field falls back to null and the service
		// receives nulls for title, pdServiceId and version ids.
		String userId                   = oidcUser.getPreferredUsername();
		String title                    = request != null ? request.getTitle()                : null;
		String pdServiceId              = request != null ? request.getPdServiceId()            : null;
		List<String> pdServiceVersionIds = request != null ? request.getPdServiceVersionIds() : null;

		// start is taken when the handler builds the pipeline, so the logged elapsed time also
		// covers the wait for a boundedElastic thread, not just the service call.
		long start = System.currentTimeMillis();
		log.info("[PERF] 방 생성 요청 수신 | user={} pdServiceId={}", userId, pdServiceId);
		return Mono.fromCallable(() -> aiChatService.createRoom(userId, title, pdServiceId, pdServiceVersionIds))
			.subscribeOn(Schedulers.boundedElastic())
			.map(room -> {
				log.info("[PERF] 방 생성 완료 | {}ms | roomId={}", System.currentTimeMillis() - start, room.getRoomId());
				return ResponseEntity.ok(room);
			});
	}

	@PatchMapping("/rooms/{roomId}")
	public Mono<ResponseEntity<Void>> updateRoom(
		@AuthenticationPrincipal OidcUser oidcUser,
		@PathVariable String roomId,
		@RequestBody ChatRoomUpdateRequest request
	) {
		log.info("Update room pdService: roomId={}, pdServiceId={}", roomId, request.getPdServiceId());
		// The ownership Mono completes empty on success, so then() runs the update. On refusal the
		// error passes straight through, and the 200 entity, built eagerly here, is never emitted.
		return checkRoomOwner(oidcUser, roomId).then(Mono.fromRunnable(() -> aiChatService.updateRoomPdService(roomId, request.getPdServiceId(), request.getPdServiceVersionIds())))
			.subscribeOn(Schedulers.boundedElastic())
			.then(Mono.just(ResponseEntity.ok().build()));
	}

	@PutMapping("/rooms/{roomId}/messages/last-assistant")
	public Mono<ResponseEntity<Void>> replaceLastAssistantMessage(
		@AuthenticationPrincipal OidcUser oidcUser,
		@PathVariable String roomId,
		@RequestBody ChatMessageRequest request
	) {
		log.info("replaceLastAssistantMessage: roomId={}", roomId);
		// Only the request content is used here; any role in the body is ignored.
		return checkRoomOwner(oidcUser, roomId).then(Mono.fromRunnable(() -> aiChatService.replaceLastAssistantMessage(roomId, request.getContent())))
			.subscribeOn(Schedulers.boundedElastic())
			.then(Mono.just(ResponseEntity.ok().build()));
	}

	@PostMapping("/rooms/{roomId}/messages")
	public Mono<ResponseEntity<ChatMessage>> saveMessage(
		@AuthenticationPrincipal OidcUser oidcUser,
		@PathVariable String roomId,
		@RequestBody ChatMessageRequest request
	) {
		long start = System.currentTimeMillis();
		log.info("[PERF] 메시지 저장 요청 수신 | roomId={} role={}", roomId, request.getRole());
		// The saved message returned by the service becomes the response body, and the role is
		// logged again on completion for timing correlation.
		return checkRoomOwner(oidcUser, roomId).then(Mono.fromCallable(() -> aiChatService.saveMessage(roomId, request.getRole(), request.getContent())))
			.subscribeOn(Schedulers.boundedElastic())
			.map(msg -> {
				log.info("[PERF] 메시지 저장 완료 | {}ms | roomId={} role={}", System.currentTimeMillis() - start, roomId, request.getRole());
				return ResponseEntity.ok(msg);
			});
	}

	@GetMapping("/rooms")
	public Mono<ResponseEntity<List<ChatRoom>>> getRoom(
		@AuthenticationPrincipal OidcUser oidcUser
	) {
		String userId = oidcUser.getPreferredUsername();
		log.info("Get room for user: {}", userId);
		// No ownership check is needed because the lookup is keyed by the caller's own user id.
		return Mono.fromCallable(() -> aiChatService.findRoomByUserId(userId))
			.subscribeOn(Schedulers.boundedElastic())
			.map(ResponseEntity::ok);
	}

	@GetMapping("/rooms/{roomId}/messages")
	public Mono<ResponseEntity<List<ChatMessage>>> getMessages(
		@AuthenticationPrincipal OidcUser oidcUser,
		@PathVariable String roomId
	) {
		log.info("Get messages for room: {}", roomId);
		long start = System.currentTimeMillis();
		// Messages are read only after the ownership check succeeds, and the logged time covers
		// both the check and the read.
		return checkRoomOwner(oidcUser, roomId).then(Mono.fromCallable(() -> aiChatService.findMessageByRoomId(roomId)))
			.subscribeOn(Schedulers.boundedElastic())
			.map(messages -> {
				log.info("[getMessages] total elapsed={}ms roomId={}", System.currentTimeMillis() - start, roomId);
				return ResponseEntity.ok(messages);
			});
	}

	@DeleteMapping("/rooms/{roomId}")
	public Mono<ResponseEntity<Void>> deleteRoom(
		@AuthenticationPrincipal OidcUser oidcUser,
		@PathVariable String roomId
	) {
		String userId = oidcUser.getPreferredUsername();
		log.info("Delete room for user: {}", userId);
		// The service receives the user id as well as the room id. Success answers 204 with no
		// body.
		return checkRoomOwner(oidcUser, roomId).then(Mono.fromRunnable(() -> aiChatService.deleteRoom(userId, roomId)))
			.subscribeOn(Schedulers.boundedElastic())
			.then(Mono.just(ResponseEntity.noContent().build()));
	}

	@PostMapping("/rooms/{roomId}/rag-docs")
	public Mono<ResponseEntity<Void>> saveRagDocs(
		@AuthenticationPrincipal OidcUser oidcUser,
		@PathVariable String roomId,
		@RequestBody RagDocsRequest request) {
		long start = System.currentTimeMillis();
		log.info("[PERF] RAG 문서 저장 요청 수신 | roomId={}", roomId);
		// The whole request object is handed to the service. The closing fromCallable defers the
		// completion log until the save has finished, so the elapsed time includes it.
		return checkRoomOwner(oidcUser, roomId).then(Mono.fromRunnable(() -> aiChatService.saveRagDocs(roomId, request)))
			.subscribeOn(Schedulers.boundedElastic())
			.then(Mono.fromCallable(() -> {
				log.info("[PERF] RAG 문서 저장 완료 | {}ms | roomId={}", System.currentTimeMillis() - start, roomId);
				return ResponseEntity.ok().build();
			}));
	}

	@GetMapping("/rooms/{roomId}/rag-docs")
	public Mono<ResponseEntity<RagDocsRequest>> findRagDocs(
		@AuthenticationPrincipal OidcUser oidcUser,
		@PathVariable String roomId
	) {
		log.info("Find rag docs for room: {}", roomId);
		return checkRoomOwner(oidcUser, roomId).then(Mono.fromCallable(() -> {
				RagDocsRequest result = aiChatService.findRagDocs(roomId);
				// fromCallable turns a null result into an empty Mono, and map would then never
				// run. Substituting an empty RagDocsRequest keeps a 200 response with an object
				// body for rooms with no saved documents.
				return result != null ? result : new RagDocsRequest();
			}))
			.subscribeOn(Schedulers.boundedElastic())
			.map(ResponseEntity::ok);
	}

	@GetMapping("/cards/context")
	public Mono<ResponseEntity<List<CardContextItem>>> getCardContext(
		@AuthenticationPrincipal OidcUser oidcUser
	) {
		String userId = oidcUser.getPreferredUsername();
		// This lookup is scoped by user id only, with no room involved, so it skips the ownership
		// check.
		return Mono.fromCallable(() -> aiChatService.findCardContext(userId))
			.subscribeOn(Schedulers.boundedElastic())
			.map(ResponseEntity::ok);
	}

	@PostMapping("/last-selection")
	public Mono<ResponseEntity<Void>> saveLastSelection(
		@AuthenticationPrincipal OidcUser oidcUser,
		@RequestBody LastSelectionRequest request) {
		String userId = oidcUser.getPreferredUsername();
		// The selection is stored per user, so no room ownership applies. Success answers 200 with
		// no body.
		return Mono.fromRunnable(() -> aiChatService.saveLastSelection(userId, request.getPdServiceId(), request.getPdServiceVersionIds()))
			.subscribeOn(Schedulers.boundedElastic())
			.then(Mono.just(ResponseEntity.ok().build()));
	}

	@GetMapping("/last-selection")
	public Mono<ResponseEntity<LastSelectionRequest>> findLastSelection(
		@AuthenticationPrincipal OidcUser oidcUser) {
		String userId = oidcUser.getPreferredUsername();
		// Unlike findRagDocs, a null result is not replaced, so fromCallable completes empty and
		// map builds no ResponseEntity.
		return Mono.fromCallable(() -> aiChatService.findLastSelection(userId))
			.subscribeOn(Schedulers.boundedElastic())
			.map(ResponseEntity::ok);
	}

	@DeleteMapping("/last-selection")
	public Mono<ResponseEntity<Void>> deleteLastSelection(
		@AuthenticationPrincipal OidcUser oidcUser) {
		String userId = oidcUser.getPreferredUsername();
		// Success answers 204 whether or not a selection was stored, as far as this handler is
		// concerned.
		return Mono.fromRunnable(() -> aiChatService.deleteLastSelection(userId))
			.subscribeOn(Schedulers.boundedElastic())
			.then(Mono.just(ResponseEntity.noContent().build()));
	}

	/**
	 * A room id that is not in the signed-in user's room list is refused (403).
	 */
	private Mono<Void> checkRoomOwner(OidcUser oidcUser, String roomId) {
		// The lookup runs only when subscribed. true maps to an empty Mono so a chained then()
		// continues, and false maps to an error that skips everything chained after it.
		return Mono.fromCallable(() -> aiChatService.isRoomOwner(oidcUser.getPreferredUsername(), roomId))
			.flatMap(owner -> owner ? Mono.<Void>empty() : Mono.error(new ResponseStatusException(HttpStatus.FORBIDDEN)));
	}
}
