/*
 * Read-only view of a newsletter's id and contents, built through its builder.
 */
package com.jaltanex.api.newsletter.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@NoArgsConstructor
@Builder
@AllArgsConstructor
public class NewsletterVO {
    private String id;
    private String contents;
}
