/*
 * Repository for FluentdEntity keyed by String, adding no methods and visible only within its own
 * package.
 */
package com.jaltanex.api.fluentd.repository;

import com.jaltanex.api.fluentd.model.entity.FluentdEntity;
import com.jaltanex.egovframework.javaservice.esframework.repository.common.EsCommonRepository;

import org.springframework.stereotype.Repository;

@Repository
interface FluentdRepository extends EsCommonRepository<FluentdEntity, String> {

}
