package com.jaltanex.egovframework.javaservice.esframework.model.vo;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.data.elasticsearch.core.SearchHit;
import org.springframework.data.elasticsearch.core.SearchHits;

/**
 * 문서 검색 결과 래퍼
 *
 * @param <T> 변환된 엔티티 타입
 */
@Slf4j
public class DocumentResultWrapper<T> implements SearchDocResult {

  private final SearchHits<T> searchHits;
  private final Class<T> clazz;

  public DocumentResultWrapper(SearchHits<T> searchHits, Class<T> clazz) {
    this.searchHits = searchHits;
    this.clazz = clazz;
  }

  /** 검색된 문서 목록, 검색 순서대로 */
  public List<T> toDocs() {
    return searchHits.getSearchHits().stream().map(SearchHit::getContent).toList();
  }

  /** 검색된 문서를 인덱스, 점수, 정렬값, 하이라이트와 함께 반환 */
  public List<SearchHit<T>> toHitDocs() {
    return searchHits.getSearchHits();
  }

  /** 검색 결과 총건수 */
  public Long getTotalHits() {
    return searchHits.getTotalHits();
  }

  /**
   * Sort values of the last hit, the search_after cursor of the next page. Empty when nothing was
   * found.
   */
  public List<Object> getLastSortValue() {
    List<SearchHit<T>> hits = searchHits.getSearchHits();
    if (hits.isEmpty()) {
      return new ArrayList<>();
    }
    return hits.get(hits.size() - 1).getSortValues();
  }

  public T findFirst() {
    return this.getT(false);
  }

  /**
   * Meant for queries that match at most one document; more than one is logged as a warning and
   * the first is returned.
   */
  public T fetchOnlyOne() {
    return this.getT(true);
  }

  /**
   * Never returns null. An empty result gives a fresh instance built through the public no-arg
   * constructor, so callers can tell "not found" by its unset fields.
   */
  private T getT(boolean warningVisible) {
    List<T> docs = this.toDocs();
    if (warningVisible && docs.size() > 1) {
      log.warn("2건 이상이 조회 되었습니다.");
    }
    return docs.stream().findFirst().orElseGet(this::createEmptyInstance);
  }

  private T createEmptyInstance() {
    try {
      return clazz.getConstructor().newInstance();
    } catch (Exception e) {
      throw new IllegalArgumentException(e.getMessage());
    }
  }
}
