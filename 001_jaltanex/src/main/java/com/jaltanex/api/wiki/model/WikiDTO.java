/*
 * Carries wiki request fields on top of the search-request base and turns them into a WikiEntity
 * for storage. Both builders copy the fields through createEntity, and the version-up variant
 * first overwrites this DTO's own version, so the DTO is changed as a side effect.
 */
package com.jaltanex.api.wiki.model;

import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.SearchRequestDTO;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import lombok.Getter;
import lombok.Setter;

/**
 * 위키 검색 및 등록시 사용하는 DTO
 */
@Getter
@Setter
public class WikiDTO extends SearchRequestDTO {
    private String id;
    private String contents;
    private String wikiId;
    private boolean recent;
    private Long version;
    private List<String> diagramXmls;
    private String pdServiceId;
    private String author;
    private Date createdDate;
    private Date updatedDate;

    /**
     * Copies wikiId, contents, author, version, pdServiceId and the two dates only; id, recent and
     * diagramXmls are left unset on the built entity (null or false).
     */
    public WikiEntity createEntity() {
        // 버전이 없으면 0으로 설정
        WikiEntity wikiEntity = WikiEntity.builder()
                .wikiId(wikiId)
                .contents(contents)
                .author(author)
                .version(Optional.ofNullable(version).orElse(0L))
                 .pdServiceId(pdServiceId)
                .createdDate(createdDate)
                .updatedDate(updatedDate)
                .build();

        return wikiEntity;
    }
    /**
     * Passing 3 stores 4 in this DTO and yields an entity with version 4; a null argument throws
     * NullPointerException when it is unboxed for the addition.
     */
    public WikiEntity createEntityWithVersionUp(Long version) {
        this.version = version + 1;
        return createEntity();
    }
}
