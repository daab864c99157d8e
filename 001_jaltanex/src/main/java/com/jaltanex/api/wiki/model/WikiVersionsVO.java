package com.jaltanex.api.wiki.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 위키의 버전 정보들에 대한 결과를 반환하기 위한 클래스
 */
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
public class WikiVersionsVO {
    /**
     * Set separately from wikiVersions, so it need not equal the list size.
     */
    private Long totalHits;
    private List<WikiVersionVO> wikiVersions;


}
