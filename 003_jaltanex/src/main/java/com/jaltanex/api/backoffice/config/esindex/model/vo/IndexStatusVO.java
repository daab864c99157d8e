package com.jaltanex.api.backoffice.config.esindex.model.vo;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * ElasticSearch 의 특정 index 에 대한 상태를 나타내는 VO
 */
@Getter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class IndexStatusVO {

    /**
     * 인덱스 이름
     */
    private String indexName;

    /**
     * 인덱스 문서 개수
     */
    private Long docsCount;

    /**
     * 기준 timestamp
     */
    private Date timestamp;
}
