/*
 * Spring Data CRUD repository for ReqAddDTO keyed by String that also exposes the
 * CustomRedisTemplate methods.
 */
package com.jaltanex.api.kafka.reqadd.repository;

import com.jaltanex.api.kafka.reqadd.model.ReqAddDTO;
import com.jaltanex.api.util.redisrepo.CustomRedisTemplate;

import org.springframework.data.repository.CrudRepository;

public interface ReqAddRepo extends CrudRepository<ReqAddDTO, String>, CustomRedisTemplate {

}
