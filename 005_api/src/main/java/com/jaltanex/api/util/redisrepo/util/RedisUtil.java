package com.jaltanex.api.util.redisrepo.util;

import org.springframework.data.redis.core.RedisHash;

public final class RedisUtil {

    private RedisUtil() {
    }

    /**
     * The keyspace an entity's keys start with: its @RedisHash value, else the class name (as
     * Spring Data Redis names it).
     */
    public static String getRedisHashPrefix(Class<?> type) {
        RedisHash redisHash = type.getAnnotation(RedisHash.class);
        return redisHash != null && !redisHash.value().isEmpty() ? redisHash.value() : type.getName();
    }
}
