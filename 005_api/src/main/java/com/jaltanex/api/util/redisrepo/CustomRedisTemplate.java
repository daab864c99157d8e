package com.jaltanex.api.util.redisrepo;

import java.io.Serializable;
import java.util.Optional;

/**
 * The Redis store of one @RedisHash entity type: each entity is the hash "keyspace:id" and its id
 * is a member of the set "keyspace".
 */
public interface CustomRedisTemplate<T, ID extends Serializable> {

    <S extends T> Iterable<S> saveAll(Iterable<S> entities);

    void deleteAll();

    Iterable<T> findAll();

    Optional<T> findById(ID id);

    /**
     * Deletes the entities whose keys match the glob pattern, e.g. "almIssueStatus:s1-P*".
     */
    void deleteByPattern(String keyPattern);
}
