package com.jaltanex.api.wiki.model;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 위키의 버전별 단일 데이터에 대한 결과를 반환하기 위한 클래스
 */
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
public class WikiVersionVO {
    private String wikiId;
    private Long version;
    private String author;
    /**
     * Primitive, so leaving it unset in the builder gives false rather than null.
     */
    private boolean recent;
    private Date createdDate;
    private Date updatedDate;
}
