/*
 * Holds the Redis key templates and numeric limits for the AI chat feature, with PREFIX keeping
 * every key under one shared namespace. Each %s marks where a caller puts an id; RECOMMENDED_CARDS
 * has no slot, so it names one key shared by all users.
 */
package com.jaltanex.api.aichat.constant;

public final class AiChatRedisKeys {
	private AiChatRedisKeys() {}

	private static final String PREFIX = "ai:chat:";

	public static final String ROOM_INFO          = PREFIX + "room:%s";
	public static final String DEFAULT_ROOM_LIST  = PREFIX + "rooms:default:%s";
	public static final String MESSAGE_LIST       = PREFIX + "messages:%s";
	public static final String RECOMMENDED_CARDS  = PREFIX + "recommended-cards";
	public static final String LAST_SELECTION   = PREFIX + "last-selection:%s";
	public static final String ROOM_RAG_DOCS      = PREFIX + "room-rag:%s";

	public static final long TTL_DAYS      = 30L;
	public static final long MAX_MESSAGES  = 20L;
	public static final long MAX_HISTORY   = 10L;
}
