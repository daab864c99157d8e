/*
 * Creates, reads, updates and deletes newsletter contents through Feign at
 * arms.engine-external.url, which is a base address apart from arms.engine.url. Every call answers
 * with the CommonResponse.ApiResult envelope inside a ResponseEntity, so a caller unwraps the
 * status, then the envelope, then the NewsletterContentsDTO.
 */
package com.jaltanex.api.util.communicate.external;

import com.jaltanex.api.newsletter.model.NewsletterContentsDTO;
import com.jaltanex.api.util.response.CommonResponse;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * The engine's newsletter contents, kept under the newsletter node's id (arms.engine-external.url).
 */
@FeignClient(name = "engineService", url = "${arms.engine-external.url}")
public interface EngineService {

    @PostMapping("/engine/newsletter")
    ResponseEntity<CommonResponse.ApiResult<NewsletterContentsDTO>> addNewsletter(@RequestBody NewsletterContentsDTO newsletterContentsDTO);

    @GetMapping("/engine/newsletter/{id}")
    ResponseEntity<CommonResponse.ApiResult<NewsletterContentsDTO>> getNewsletter(@PathVariable("id") String id);

    /**
     * Uses the same path as the create call and differs only by HTTP method. The path carries no
     * id, so only the body can name the record to change.
     */
    @PutMapping("/engine/newsletter")
    ResponseEntity<CommonResponse.ApiResult<NewsletterContentsDTO>> updateNewsletter(@RequestBody NewsletterContentsDTO newsletterContentsDTO);

    @DeleteMapping("/engine/newsletter/{id}")
    ResponseEntity<CommonResponse.ApiResult<NewsletterContentsDTO>> deleteNewsletter(@PathVariable("id") String id);
}
