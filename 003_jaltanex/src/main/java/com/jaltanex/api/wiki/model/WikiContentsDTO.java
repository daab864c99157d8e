/*
 * Carries one wiki contents record as a mutable bean. Lombok generates its getters, setters, a
 * builder, and both empty and all-fields constructors. A builder that does not set recent leaves
 * it false.
 */
package com.jaltanex.api.wiki.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.Date;
import java.util.List;

@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class WikiContentsDTO {
    private String id;
    private String contents;
    private List<String> diagramXmls;
    private String wikiId;
    private boolean recent;
    private String author;
    private Long version;
    private String pdServiceId;
    private Date createdDate;
    private Date updatedDate;
}
