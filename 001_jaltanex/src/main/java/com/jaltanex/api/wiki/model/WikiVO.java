/*
 * Holds one wiki's data as a result, with the same fields as the DTO but only getters; it is
 * filled through the builder, and the no-argument constructor leaves every field null or false.
 */
package com.jaltanex.api.wiki.model;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * 위키의 단일 데이터에 대한 결과를 반환하기 위한 클래스
 */
@Builder
@AllArgsConstructor
@Getter
public class WikiVO {
    private String id;
    private String contents;
    private String wikiId;
    private boolean recent;
    private List<String> diagramXmls;
    private String author;
    private Long version;
    private String pdServiceId;
    private Date createdDate;
    private Date updatedDate;

    public WikiVO() {
    }
}
