/*
 * Gives StateCategory entities, keyed by String ids, the storage operations of
 * CustomRedisTemplate.
 */
package com.jaltanex.api.mapping.repository;

import com.jaltanex.api.mapping.domain.StateCategory;
import com.jaltanex.api.util.redisrepo.CustomRedisTemplate;

public interface StateCategoryRepository extends CustomRedisTemplate<StateCategory, String> {
}
