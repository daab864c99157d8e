package com.jaltanex.api.newsletter.service;

import com.jaltanex.api.newsletter.model.NewsletterContentsDTO;
import com.jaltanex.api.newsletter.model.NewsletterDTO;
import com.jaltanex.api.newsletter.model.NewsletterEntity;
import com.jaltanex.api.util.communicate.external.EngineService;
import com.jaltanex.egovframework.javaservice.treeframework.TreeConstant;
import com.jaltanex.api.util.response.CommonResponse;
import com.jaltanex.egovframework.javaservice.treeframework.service.TreeServiceImpl;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import jakarta.transaction.Transactional;

import lombok.RequiredArgsConstructor;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;
import org.modelmapper.ModelMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

/**
 * Node metadata (type, hits, dates) goes through TreeServiceImpl. The HTML body is stored and
 * fetched through EngineService, keyed by the node c_id.
 */
@RequiredArgsConstructor
@Service("newsletter")
public class NewsletterImpl extends TreeServiceImpl implements Newsletter {
    private static final Logger log = LoggerFactory.getLogger(NewsletterImpl.class);
    private final ModelMapper modelMapper;
    private final EngineService engineService;

    @Override
    @Transactional
    public NewsletterEntity addNewsletter(NewsletterEntity newsletterEntity) throws Exception {
        // Every newsletter is created under the first node with type "default".
        // setDefaultRestriction filters on that type, so nodes of any other type never appear in
        // lists or counts.
        newsletterEntity.setRef(TreeConstant.First_Node_CID);
        newsletterEntity.setC_type("default");
        newsletterEntity.setC_newsletter_created(LocalDateTime.now());
        newsletterEntity.setC_newsletter_hit(0);
        NewsletterEntity savedEntity = addNode(newsletterEntity);

        // The node is saved first because the saved node's c_id is the engine key. An engine
        // failure is logged and swallowed, so the saved node stays without live contents.
        try {
            // 라이브 내용을 추가
            engineService.addNewsletter(NewsletterContentsDTO.builder()
                    .id(String.valueOf(savedEntity.getC_id()))
                    .contents(newsletterEntity.getC_newsletter_contents()).build());
        } catch (Exception e) {
            // 예외 처리
            newsletterEntity.setC_newsletter_contents("");
            log.error("Failed to add newsletter with ID: {}", newsletterEntity);
        }
        return savedEntity; // 반환
    }

    @Override
    @Transactional
    public NewsletterEntity getNewsletter(Long newsletterId) throws Exception {

        // 주어진 ID로 뉴스레터 엔티티 생성
        NewsletterEntity newsletterEntity = new NewsletterEntity();
        newsletterEntity.setC_id(newsletterId);

        // 엔티티 조회
        newsletterEntity = getNode(newsletterEntity);

        // Contents come only from the engine. Any failure, or a null body, response or contents,
        // yields "" instead of an exception.
        try {
            ResponseEntity<CommonResponse.ApiResult<NewsletterContentsDTO>> apiResultResponseEntity = engineService.getNewsletter(String.valueOf(newsletterId));
            log.info("apiResultResponseEntity.getBody()={}", apiResultResponseEntity.getBody());
            // 라이브 내용 가져오기
            String contents = Optional.ofNullable(apiResultResponseEntity.getBody())
                    .map(CommonResponse.ApiResult::getResponse)
                    .map(NewsletterContentsDTO::getContents)
                    .orElse("");
            newsletterEntity.setC_newsletter_contents(contents);
        } catch (Exception e) {
            newsletterEntity.setC_newsletter_contents("");
            log.error("Failed to get newsletter with ID: {}", newsletterId);
        }

        // Every read counts as a hit, written after the fetch. A null hit counts as 0, e.g. null
        // becomes 1 and 4 becomes 5.
        newsletterEntity.setC_newsletter_hit(Optional.ofNullable(newsletterEntity.getC_newsletter_hit()).orElse(0) + 1);
        updateNode(newsletterEntity);
        return newsletterEntity; // 반환
    }

    @Override
    @Transactional
    public NewsletterEntity updateNewsletter(NewsletterEntity newsletterEntity) throws Exception {
        newsletterEntity.setC_newsletter_updated(LocalDateTime.now());

        // The engine is called only when exactly one node row was updated; any other count throws
        // and leaves the engine untouched.
        int result = updateNode(newsletterEntity);
        if (result != 1) {
            log.error("Failed to update newsletter with ID: {}", newsletterEntity.getC_id());
            throw new Exception("Failed to update newsletter with ID: " + newsletterEntity.getC_id());
        }
        // An engine failure is swallowed: the node update stands, but the returned entity has
        // empty contents.
        try {
            // 라이브 내용 업데이트
            ResponseEntity<CommonResponse.ApiResult<NewsletterContentsDTO>> apiResultResponseEntity = engineService.updateNewsletter(NewsletterContentsDTO.builder()
                    .id(String.valueOf(newsletterEntity.getC_id()))
                    .contents(newsletterEntity.getC_newsletter_contents()).build());
            log.info("apiResultResponseEntity.getBody()={}", apiResultResponseEntity.getBody());
        } catch (Exception e) {
            // 예외 처리
            newsletterEntity.setC_newsletter_contents("");
            log.error("Failed to update newsletter with ID: {}", newsletterEntity.getC_id());
        }
        return newsletterEntity; // 반환
    }

    @Override
    @Transactional
    public NewsletterEntity removeNewsletter(Long newsletterId) throws Exception {
        NewsletterEntity newsletterEntity = new NewsletterEntity();
        newsletterEntity.setC_id(newsletterId);

        // Any result other than 0 from removeNode throws before the engine delete is attempted.
        int result = removeNode(newsletterEntity);
        if (result != 0) {
            log.error("Failed to remove newsletter with ID: {}", newsletterEntity.getC_id());
            throw new Exception("Failed to remove newsletter with ID: " + newsletterEntity.getC_id());
        }
        // A failed engine delete is only logged; the node removal above stands.
        try {
            // 라이브 내용 삭제
            ResponseEntity<CommonResponse.ApiResult<NewsletterContentsDTO>> apiResultResponseEntity = engineService.deleteNewsletter(String.valueOf(newsletterId));
            log.info("apiResultResponseEntity.getBody()={}", apiResultResponseEntity.getBody());
        } catch (Exception e) {
            // 예외 처리
            log.error("Failed to remove newsletter with ID: {}", newsletterId);
        }
        return newsletterEntity; // 반환
    }

    @Override
    @Transactional
    public List<NewsletterDTO> getNewsletters(NewsletterEntity newsletterEntity, int pageIndex, int pageUnit) throws Exception {
        // 기본 제한 조건 설정
        setDefaultRestriction(newsletterEntity);

        // 검색 조건 처리
        Disjunction orCondition = Restrictions.disjunction();
        // A null etc value means no text filter. An empty string still adds like "%%", which
        // matches every non-null value.
        if (newsletterEntity.getC_newsletter_etc() != null) {
            orCondition.add(Restrictions.like("c_newsletter_etc", "%" + newsletterEntity.getC_newsletter_etc() + "%")); // 부분 일치 검색
            newsletterEntity.getCriterions().add(orCondition); // 검색 조건 추가
        }

        // 정렬 설정
        newsletterEntity.getOrder().add(Order.desc("c_newsletter_created")); // 생성 날짜로 최신 순 정렬

        // 페이지 정보 설정
        newsletterEntity.setPageIndex(pageIndex);
        newsletterEntity.setPageUnit(pageUnit);

        // 뉴스레터 리스트 조회
        List<NewsletterDTO> newsletterDTOList = getPaginatedChildNode(newsletterEntity).stream().map(entity -> {
            NewsletterDTO dto = modelMapper.map(entity, NewsletterDTO.class);

            // HTML 내용 파싱 및 이미지 추출
            Document doc = Jsoup.parse(dto.getC_newsletter_contents());
            // Builds a card preview: the first img supplies the thumbnail src and alt.
            Element firstImage = doc.selectFirst("img"); // 첫 번째 이미지 선택

            if (firstImage != null) {
                dto.setC_newsletter_thumbnail_url(firstImage.attr("src")); // 이미지 URL 설정
                dto.setC_newsletter_thumbnail_alt(firstImage.attr("alt")); // alt 속성 설정
                // All images are removed, then p and div elements left with no text, or only
                // &nbsp;, are dropped. Contents are replaced only when an image was found;
                // otherwise the stored HTML is returned as is.
                doc.select("img").remove();

                // 빈 텍스트를 가진 <p>와 <div> 태그 찾아서 지우기
                doc.select("p, div").stream()
                        .filter(e -> e.text().trim().isEmpty() || e.html().replace("&nbsp;", "").trim().isEmpty())
                        .forEach(Node::remove);
                dto.setC_newsletter_contents(doc.body().html()); // 내용 설정
            }

            return dto; // DTO 반환
        }).collect(Collectors.toList());

        return newsletterDTOList; // 뉴스레터 DTO 리스트 반환
    }

    @Override
    public Long getNewsletterCount(NewsletterEntity newsletterEntity) throws Exception {
        // 기본 제한 조건 설정
        setDefaultRestriction(newsletterEntity);
        // Same type and etc filters as getNewsletters; MatchMode.ANYWHERE gives the same "%...%"
        // pattern. The count is taken in memory over all matching rows, not per page.
        Disjunction orCondition = Restrictions.disjunction(); // 논리적 조건을 위한 Disjunction 생성

        // 검색 조건이 있는 경우
        if (newsletterEntity.getC_newsletter_etc() != null) {
            orCondition.add(Restrictions.like("c_newsletter_etc", newsletterEntity.getC_newsletter_etc(), MatchMode.ANYWHERE)); // 부분 일치 검색
            newsletterEntity.getCriterions().add(orCondition); // 검색 조건을 Criterion에 추가
        }
        // 뉴스레터 리스트 조회 및 카운트 반환
        return getNodesWithoutRoot(newsletterEntity).stream().count();
    }

    @Override
    @Transactional
    public List<NewsletterDTO> getPopularNewsletters(NewsletterEntity newsletterEntity, int pageIndex, int pageUnit) throws Exception {
        // 기본 제한 조건 설정
        setDefaultRestriction(newsletterEntity);

        // 정렬 설정
        newsletterEntity.getOrder().add(Order.desc("c_newsletter_hit")); // 히트 수로 내림차순 정렬
        // Paging works as in getNewsletters, but ordered by hit count, highest first.
        newsletterEntity.setPageIndex(pageIndex);
        newsletterEntity.setPageUnit(pageUnit);

        List<NewsletterEntity> paginatedChildNode = getPaginatedChildNode(newsletterEntity); // 페이지네이션 설정에 따라 자식 노드 조회

        // 인기 뉴스레터 DTO 변환
        List<NewsletterDTO> newsletterDTOList = new ArrayList<>();
        for (NewsletterEntity entity : paginatedChildNode) {
            NewsletterDTO dto = modelMapper.map(entity, NewsletterDTO.class); // ModelMapper를 사용하여 DTO로 변환

            // HTML 내용 파싱 및 이미지 추출
            Document doc = Jsoup.parse(dto.getC_newsletter_contents());
            Element firstImage = doc.selectFirst("img"); // 첫 번째 이미지 선택

            if (firstImage != null) {
                dto.setC_newsletter_thumbnail_url(firstImage.attr("src")); // 이미지 URL 설정
                dto.setC_newsletter_thumbnail_alt(firstImage.attr("alt")); // alt 속성 설정
                doc.select("img").remove();

                // 빈 텍스트를 가진 <p>와 <div> 태그 찾아서 지우기
                Elements selected = doc.select("p, div");
                for (Element e : selected) {
                    if (e.text().trim().isEmpty()) {
                        e.remove();
                    } else if (e.html().replace("&nbsp;", "").trim().isEmpty()) {
                        e.remove();
                    }
                }
            }
            // Unlike getNewsletters, contents are always rewritten as the parsed body HTML, even
            // when no image was found.
            dto.setC_newsletter_contents(doc.body().html()); // 내용 설정
            newsletterDTOList.add(dto); // DTO 리스트에 추가
        }
        return newsletterDTOList; // 인기 뉴스레터 리스트 반환
    }

    /**
     * 기본 제한 조건 설정 메서드
     * @param newsletterEntity
     */
    private void setDefaultRestriction(NewsletterEntity newsletterEntity) {
        // Restricts results to type "default", the type addNewsletter assigns.
        newsletterEntity.getCriterions().add(Restrictions.eq("c_type", "default"));
    }
}
