/*
 * Declares add, fetch, update and delete operations for newsletters, each returning the affected
 * newsletter as a view object.
 */
package com.jaltanex.api.newsletter.service;

import com.jaltanex.api.newsletter.model.dto.NewsletterDTO;
import com.jaltanex.api.newsletter.model.vo.NewsletterVO;

public interface NewsletterService {

    NewsletterVO addNewsletter(NewsletterDTO newsletterDTO);

    NewsletterVO getNewsletter(String newsletterId);

    NewsletterVO updateNewsletter(NewsletterDTO newsletterDTO);

    NewsletterVO deleteNewsletter(String seed);
}
