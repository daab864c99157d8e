package com.jaltanex.egovframework.javaservice.aigenerate.lv_searchengine.service;

import com.jaltanex.api.util.msa_communicator.EngineClient;
import com.jaltanex.egovframework.javaservice.aigenerate.lv_searchengine.model.KeywordSearchRequestDTO;
import com.jaltanex.egovframework.javaservice.aigenerate.lv_searchengine.model.SearchEngineDocumentVO;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * @description SearchEngineService 인터페이스 구현체
 *              v_prompt 에서 전달된 추출 키워드 목록을 EngineClient로 검색 엔진에 전달하고
 *              검색된 문서 목록을 반환한다.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class SearchEngineServiceImpl implements SearchEngineService {

    /**
     * 검색 엔진 통신 클라이언트
     */
    private final EngineClient engineClient;

    /**
     * @description 추출 키워드 기반 검색 엔진 문서 목록 조회
     *              keywords가 null이거나 빈 경우 빈 목록을 반환하고 검색을 수행하지 않는다.
     *
     * @param keywords 추출된 키워드 목록 (KeywordResultVO.keywords)
     * @return List<SearchEngineDocumentVO> 검색 엔진 문서 목록
     */
    @Override
    public List<SearchEngineDocumentVO> search(List<String> keywords) {

        log.info("SearchEngineServiceImpl :: search | keywords={}", keywords);

        // keywords null 또는 빈 목록이면 빈 리스트 반환
        if (keywords == null || keywords.isEmpty()) {
            log.warn("SearchEngineServiceImpl :: search | keywords 가 비어 있어 빈 목록 반환");

            // Empty or null input never reaches EngineClient. The immutable empty list returned
            // here must not be added to by callers.
            return List.of();
        }

        // EngineClient를 통해 검색 엔진에 키워드 기반 문서 조회
        List<SearchEngineDocumentVO> results = engineClient.searchByKeyword(
                KeywordSearchRequestDTO.builder()
                        .keywords(keywords)
                        .build()
        );

        // EngineClient 응답이 null이면 빈 리스트로 처리
        List<SearchEngineDocumentVO> docs = (results != null) ? results : List.of();

        // From here on docs is never null, so callers can call size() on the result without a null
        // check. A non-null engine result is returned as the same list instance.
        log.info("SearchEngineServiceImpl :: search 완료 | keywords={}, 결과 수={}", keywords, docs.size());

        return docs;
    }
}
