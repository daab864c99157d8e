/*
 * Holds a newsletter's id and contents. Lombok generates empty and full constructors, a builder
 * and getters and setters, so an instance can be built fluently or filled field by field.
 */
package com.jaltanex.api.newsletter.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@Builder
@AllArgsConstructor
@Getter
@Setter
public class NewsletterContentsDTO {
    private String id;
    private String contents;
}
