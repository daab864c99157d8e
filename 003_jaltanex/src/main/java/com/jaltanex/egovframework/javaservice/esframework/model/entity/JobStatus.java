package com.jaltanex.egovframework.javaservice.esframework.model.entity;

/**
 * Declaration order BEFORE then AFTER fixes ordinal and compareTo results.
 */
public enum JobStatus {

	BEFORE, // 구동 전
	AFTER;	// 구동 완료
}
