/*
 * Implements the per-type Redis store on RedisKeyValueTemplate, with the entity class given at
 * construction fixing the keyspace every call touches. Saving, reading and deleting delegate to
 * the template; deleteByPattern first scans raw keys, turns those inside the keyspace into ids,
 * loads those entities and deletes each through the template.
 */
package com.jaltanex.api.util.redisrepo;

import com.jaltanex.api.util.redisrepo.util.RedisUtil;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import org.springframework.data.redis.core.Cursor;
import org.springframework.data.redis.core.RedisKeyValueTemplate;
import org.springframework.data.redis.core.ScanOptions;

/**
 * CustomRedisTemplate over Spring Data Redis's object mapping (RedisKeyValueTemplate).
 */
@RequiredArgsConstructor
public class CustomRedisTemplateImpl<T, ID extends Serializable> implements CustomRedisTemplate<T, ID> {

    private final RedisKeyValueTemplate redisKeyValueTemplate;
    private final Class<T> type;

    @Override
    public <S extends T> Iterable<S> saveAll(Iterable<S> entities) {
        // update writes each entity whether or not it already exists; the same iterable is
        // returned.
        entities.forEach(redisKeyValueTemplate::update);
        return entities;
    }

    @Override
    public void deleteAll() {
        redisKeyValueTemplate.delete(type);
    }

    @Override
    public Iterable<T> findAll() {
        return redisKeyValueTemplate.findAll(type);
    }

    @Override
    public Optional<T> findById(ID id) {
        return redisKeyValueTemplate.findById(id, type);
    }

    /**
     * Matching keys are found with SCAN; the entities are then deleted through the template, so
     * the keyspace set loses their ids too.
     */
    @Override
    public void deleteByPattern(String keyPattern) {
        String keyPrefix = RedisUtil.getRedisHashPrefix(type) + ":";
        List<T> matches = redisKeyValueTemplate.find(connection -> {
            List<String> ids = new ArrayList<>();
            // SCAN walks the keys in batches, with 1000 as a hint per call, instead of blocking
            // the server as KEYS would; try-with-resources closes the cursor.
            try (Cursor<byte[]> keys = connection.keyCommands().scan(ScanOptions.scanOptions().match(keyPattern).count(1000).build())) {
                keys.forEachRemaining(key -> {
                    String name = new String(key, StandardCharsets.UTF_8);
                    // Names outside this type's prefix are dropped; with prefix "almIssueStatus:"
                    // the key "almIssueStatus:s1-P-3" gives the id "s1-P-3".
                    if (name.startsWith(keyPrefix)) {
                        ids.add(name.substring(keyPrefix.length()));
                    }
                });
            }
            return ids;
        }, type);
        matches.forEach(entity -> redisKeyValueTemplate.delete(entity));
    }
}
