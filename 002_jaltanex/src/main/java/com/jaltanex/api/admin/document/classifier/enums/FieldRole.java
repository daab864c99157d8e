package com.jaltanex.api.admin.document.classifier.enums;

/**
 * Role of a flattened field. METADATA is the classifier's fallback.
 */
public enum FieldRole {
    CONTENT,            // 분석의 대상이 되는 주요 텍스트 내용
    CONTENT_COMPONENT,  // 텍스트를 구성하는 요소이자 부가적인 내용
    METADATA,           // 텍스트를 수식하고 필터링하는 데 사용되는 정보
}
