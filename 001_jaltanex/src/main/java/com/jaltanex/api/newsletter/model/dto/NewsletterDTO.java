/*
 * Carries a newsletter's id and contents as a search request and can turn them into an entity for
 * storage.
 */
package com.jaltanex.api.newsletter.model.dto;

import com.jaltanex.api.newsletter.model.entity.NewsletterEntity;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.SearchRequestDTO;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class NewsletterDTO extends SearchRequestDTO {

    private String id;
    private String contents;

    /**
     * Copies only id and contents; the inherited search fields are not carried into the entity.
     */
    public NewsletterEntity createEntity() {
        return NewsletterEntity.builder()
                .id(id)
                .contents(contents)
                .build();
    }
}
