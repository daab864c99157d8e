package com.jaltanex.api.backoffice.config.esindex.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * ElasticSearch 의 index 들의 상태를 표현하기 위한 VO
 */
@Getter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class IndexStatusSumVO {

    /**
     * 인덱스 이름
     */
    private String indexName;

    /**
     * 인덱스 개수
     */
    private Long indexCount;

    /**
     * 인덱스 문서 개수
     */
    private Long docsCount;

    /**
     * 삭제 문서 개수
     */
    private Long docDeleted;
}
