package com.jaltanex.api.newsletter.service;

import com.jaltanex.api.newsletter.model.NewsletterDTO;
import com.jaltanex.api.newsletter.model.NewsletterEntity;
import com.jaltanex.egovframework.javaservice.treeframework.service.TreeService;

import java.util.List;

/**
 * Newsletter operations over tree nodes. In NewsletterImpl the HTML body is held by EngineService
 * under the node id. Engine failures are logged rather than thrown, so a node can exist with empty
 * contents. The listing and count methods add criteria and order to the entity passed in.
 */
public interface Newsletter extends TreeService {

    /**
     * 뉴스레터 추가
     * @param newsletterEntity
     * @return NewsletterEntity
     * @throws Exception
     */
    NewsletterEntity addNewsletter(NewsletterEntity newsletterEntity) throws Exception;

    /**
     * 뉴스레터 가져오기
     * @param cid
     * @return NewsletterEntity
     * @throws Exception
     */
    NewsletterEntity getNewsletter(Long cid) throws Exception;

    /**
     * 뉴스레터 업데이트
     * @param newsletterEntity
     * @return NewsletterEntity
     * @throws Exception
     */
    NewsletterEntity updateNewsletter(NewsletterEntity newsletterEntity) throws Exception;

    /**
     * 뉴스레터 삭제
     * @param id
     * @return NewsletterEntity
     * @throws Exception
     */
    NewsletterEntity removeNewsletter(Long id) throws Exception;

    /**
     * 뉴스레터 카운트
     * @param newsletterEntity
     * @return Long
     * @throws Exception
     */
    Long getNewsletterCount(NewsletterEntity newsletterEntity) throws Exception;

    /**
     * 뉴스레터 list 가져오기
     * @param newsletterEntity
     * @param pageIndex
     * @param pageUnit
     * @return List<NewsletterDTO>
     * @throws Exception
     */
    List<NewsletterDTO> getNewsletters(NewsletterEntity newsletterEntity, int pageIndex, int pageUnit) throws Exception;

    /**
     * 인기 뉴스레터 => hit수 순서 정렬
     * @param newsletterEntity
     * @param pageIndex
     * @param pageUnit
     * @return List<NewsletterDTO>
     * @throws Exception
     */
    List<NewsletterDTO> getPopularNewsletters(NewsletterEntity newsletterEntity, int pageIndex, int pageUnit) throws Exception;

}
