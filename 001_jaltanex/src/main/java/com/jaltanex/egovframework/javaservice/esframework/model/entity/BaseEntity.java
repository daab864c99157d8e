package com.jaltanex.egovframework.javaservice.esframework.model.entity;

/**
 * Marker with no members; implementing it adds no behavior.
 */
public interface BaseEntity {
    // 엔티티 마커 인터페이스
}
