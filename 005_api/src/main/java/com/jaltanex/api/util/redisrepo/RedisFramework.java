/*
 * Gives access to Redis hashes, lists and sorted sets through one RedisTemplate that the
 * constructor builds on the injected connection factory. The three inner objects are created once
 * per instance and share that template, so callers chain calls such as hash().set(key, field,
 * value) or zSet().popMin(key). Reads return deserialized objects that the caller casts.
 */
package com.jaltanex.api.util.redisrepo;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ZSetOperations;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.stereotype.Component;

/**
 * Redis hashes, lists and sorted sets with String keys. Values are stored as JSON with their type,
 * so they read back as the objects that were written (String, ChatMessage, RecommendedCard...).
 */
@Component
public class RedisFramework {

    private final RedisTemplate<String, Object> redisTemplate;
    private final Hash hash = new Hash();
    private final ListOps list = new ListOps();
    private final ZSet zSet = new ZSet();

    public RedisFramework(RedisConnectionFactory redisConnectionFactory) {
        RedisTemplate<String, Object> template = new RedisTemplate<>();
        template.setConnectionFactory(redisConnectionFactory);
        // String serializers for keys and hash fields keep the names as plain text, so pattern
        // scans and other clients see them as given.
        template.setKeySerializer(RedisSerializer.string());
        template.setHashKeySerializer(RedisSerializer.string());
        template.setValueSerializer(RedisSerializer.json());
        template.setHashValueSerializer(RedisSerializer.json());
        // Needed because the template is built by hand rather than as a Spring bean; an
        // uninitialized RedisTemplate fails on first use.
        template.afterPropertiesSet();
        this.redisTemplate = template;
    }

    public Hash hash() {
        return hash;
    }

    public ListOps list() {
        return list;
    }

    public ZSet zSet() {
        return zSet;
    }

    public Boolean expire(String key, long timeout, TimeUnit unit) {
        return redisTemplate.expire(key, timeout, unit);
    }

    public Boolean delete(String key) {
        return redisTemplate.delete(key);
    }

    public Long delete(Collection<String> keys) {
        return redisTemplate.delete(keys);
    }

    public class Hash {
        /**
         * An absent key yields an empty map.
         */
        public Map<Object, Object> getAll(String key) {
            return redisTemplate.opsForHash().entries(key);
        }

        public Object get(String key, Object field) {
            return redisTemplate.opsForHash().get(key, field);
        }

        public void set(String key, Object field, Object value) {
            redisTemplate.opsForHash().put(key, field, value);
        }

        public void setAll(String key, Map<?, ?> values) {
            redisTemplate.opsForHash().putAll(key, values);
        }

        /**
         * Returns how many of the fields were present and removed.
         */
        public Long delete(String key, Object... fields) {
            return redisTemplate.opsForHash().delete(key, fields);
        }
    }

    public class ListOps {
        /**
         * start and end are inclusive and may be negative to count from the tail: 0 and -1 give
         * the whole list.
         */
        public List<Object> getRange(String key, long start, long end) {
            return redisTemplate.opsForList().range(key, start, end);
        }

        /**
         * Returns the list's new length.
         */
        public Long addLast(String key, Object value) {
            return redisTemplate.opsForList().rightPush(key, value);
        }

        /**
         * Redis rejects an index outside the list, so this only overwrites an existing element.
         */
        public void set(String key, long index, Object value) {
            redisTemplate.opsForList().set(key, index, value);
        }

        /**
         * Keeps elements start to end inclusive; after addLast, trim(key, -100, -1) keeps the
         * latest 100.
         */
        public void trim(String key, long start, long end) {
            redisTemplate.opsForList().trim(key, start, end);
        }
    }

    public class ZSet {
        /**
         * True when the member is new; for an existing member only the score is replaced and false
         * is returned.
         */
        public Boolean add(String key, Object member, double score) {
            return redisTemplate.opsForZSet().add(key, member, score);
        }

        /**
         * Members from the highest score down, start and end inclusive: 0 and 9 give the top ten.
         */
        public Set<Object> reverseRange(String key, long start, long end) {
            return redisTemplate.opsForZSet().reverseRange(key, start, end);
        }

        /**
         * Removes the lowest-scored member and returns it (not its score), or null when empty.
         */
        public Object popMin(String key) {
            ZSetOperations.TypedTuple<Object> tuple = redisTemplate.opsForZSet().popMin(key);
            return tuple != null ? tuple.getValue() : null;
        }

        /**
         * The member's score, or null when the set does not hold it.
         */
        public Double score(String key, Object member) {
            return redisTemplate.opsForZSet().score(key, member);
        }

        public Long size(String key) {
            return redisTemplate.opsForZSet().size(key);
        }

        /**
         * Returns how many of the given members were present.
         */
        public Long remove(String key, Object... members) {
            return redisTemplate.opsForZSet().remove(key, members);
        }
    }
}
