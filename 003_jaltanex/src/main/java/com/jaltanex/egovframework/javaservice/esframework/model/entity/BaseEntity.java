package com.jaltanex.egovframework.javaservice.esframework.model.entity;

/**
 * Marker interface of elasticsearch document entities
 */
public interface BaseEntity {}
