package com.jaltanex.api.newsletter.model;

import com.jaltanex.api.kafka.reqadd.model.TreeBaseDTO;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * A newsletter as listed: the node's fields and, for cards, the first image's address and alt text.
 */
@ToString(callSuper = true)
@Getter
@Setter
@NoArgsConstructor
public class NewsletterDTO extends TreeBaseDTO {

    private String c_newsletter_contents;
    private String c_newsletter_etc;
    private Integer c_newsletter_hit;
    private LocalDateTime c_newsletter_created;
    private LocalDateTime c_newsletter_updated;
    private String c_newsletter_thumbnail_url;
    private String c_newsletter_thumbnail_alt;
}
