/*
 * Gives State entities, keyed by String ids, the storage operations of CustomRedisTemplate.
 */
package com.jaltanex.api.mapping.repository;

import com.jaltanex.api.mapping.domain.State;
import com.jaltanex.api.util.redisrepo.CustomRedisTemplate;

public interface StateRepository extends CustomRedisTemplate<State, String> {
}
