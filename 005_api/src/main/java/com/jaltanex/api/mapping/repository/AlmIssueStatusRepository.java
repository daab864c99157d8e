/*
 * Gives AlmIssueStatus entities, keyed by String ids, the storage operations of
 * CustomRedisTemplate.
 */
package com.jaltanex.api.mapping.repository;

import com.jaltanex.api.mapping.domain.AlmIssueStatus;
import com.jaltanex.api.util.redisrepo.CustomRedisTemplate;

public interface AlmIssueStatusRepository extends CustomRedisTemplate<AlmIssueStatus, String> {
}
