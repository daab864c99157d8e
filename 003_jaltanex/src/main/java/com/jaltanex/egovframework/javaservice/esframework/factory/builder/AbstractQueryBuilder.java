/*
 * Contract for query builders: create builds the query, and createForRecentTrue builds it for a
 * given entity class.
 */
package com.jaltanex.egovframework.javaservice.esframework.factory.builder;

import com.jaltanex.egovframework.javaservice.esframework.model.entity.BaseEntity;

public interface AbstractQueryBuilder <T>{

    T create();

    T createForRecentTrue(Class<? extends BaseEntity> clazz);
}
