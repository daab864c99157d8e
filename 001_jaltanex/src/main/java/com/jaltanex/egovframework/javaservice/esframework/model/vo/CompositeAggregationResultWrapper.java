package com.jaltanex.egovframework.javaservice.esframework.model.vo;

import com.jaltanex.egovframework.javaservice.esframework.custom.client.CustomDocumentAdapters;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.opensearch.search.SearchHit;
import org.opensearch.search.aggregations.Aggregations;
import org.opensearch.search.aggregations.bucket.composite.ParsedComposite;
import org.opensearch.search.aggregations.metrics.TopHits;
import org.springframework.data.elasticsearch.core.AggregationsContainer;
import org.springframework.data.elasticsearch.core.SearchHits;
import org.springframework.data.elasticsearch.core.convert.ElasticsearchConverter;
import org.springframework.data.elasticsearch.core.document.SearchDocument;

/**
 * Composite Aggregation 조회 결과 래퍼
 *
 * @param <T> 변환할 엔티티 타입
 */
@Slf4j
public class CompositeAggregationResultWrapper<T> implements SearchDocResult {

  private final SearchHits<T> searchHits;
  private final List<T> accumulatedDocs; // 누적된 결과
  @Getter private final Map<String,Object> afterKey;
  /**
   * Counts buckets on this page in raw mode (0 when no composite aggregation is found), but counts
   * entities in accumulated mode.
   */
  @Getter private final int bucketCount;
  private final Class<T> clazz;
  private final ElasticsearchConverter converter;

  // 원본 데이터 생성자 ES 방식.
  public CompositeAggregationResultWrapper(
      SearchHits<T> searchHits, ElasticsearchConverter converter, Class<T> clazz) {
    this.searchHits = searchHits;
    this.accumulatedDocs = null;
    this.clazz = clazz;
    this.converter = converter;
    // Only the first ParsedComposite among the top-level aggregations is used. Any others are
    // ignored.
    ParsedComposite parsedComposite = this.extractCompositeAggregation(searchHits.getAggregations());
    this.afterKey = parsedComposite != null ? parsedComposite.afterKey() : null;
    this.bucketCount = parsedComposite != null ? parsedComposite.getBuckets().size() : 0;
  }

  // 누적된 데이터 생성자
  public CompositeAggregationResultWrapper(List<T> accumulatedDocs, Class<T> clazz) {
    this.searchHits = null;
    this.accumulatedDocs = accumulatedDocs;
    this.clazz = clazz;
    this.converter = null;
    this.afterKey = null;
    // For example, 25 accumulated entities give bucketCount 25, however many buckets produced
    // them.
    this.bucketCount = accumulatedDocs.size();
  }

  @SuppressWarnings("unchecked")
  private T convertToEntity(
      SearchHit hit, ElasticsearchConverter converter, Class<T> clazz) {
    // The hit is adapted into a SearchDocument so the converter can read it as clazz; the cast to
    // T is unchecked.
    SearchDocument searchDocument = CustomDocumentAdapters.from(hit);
    return (T) converter.read(clazz, searchDocument);
  }
  /**
   * aggregationsContainer에서 composite 연산 결과 가져오기
   */
  @SuppressWarnings("unchecked")
  private ParsedComposite extractCompositeAggregation(
      AggregationsContainer<?> aggregationsContainer) {
    // Returns null when the container is null or holds no composite aggregation, so callers must
    // check for null.
    return Optional.ofNullable(aggregationsContainer)
        .map(container -> (Aggregations) container.aggregations())
        .map(Aggregations::asList)
        .flatMap(
            list ->
                list.stream()
                    .filter(agg -> agg instanceof ParsedComposite)
                    .map(agg -> (ParsedComposite) agg)
                    .findFirst())
        .orElse(null);
  }

  /**
   * 제네릭 타입으로 쿼리 결과 반환
   *
   * @return List<T> 문서 객체 반환
   */
  public List<T> toDocs() {
    // 누적된 결과가 있으면 실제 엔티티 반환
    if (accumulatedDocs != null) {
      // Returns the list given to the constructor itself, so caller changes show through.
      return accumulatedDocs;
    }
    // 원본 결과
    return toHitDocs().stream()
        .map(hit->convertToEntity(hit,converter,clazz))
        .collect(Collectors.toList());
  }

  /**
   * ES 쿼리 결과 반환
   *
   * @return List<SearchHit> SearchHit 객체 반환
   */
  public List<SearchHit> toHitDocs() {
    if(this.searchHits==null){
      return List.of();
    }
    ParsedComposite parsedComposite = this.extractCompositeAggregation(searchHits.getAggregations());
    if (parsedComposite == null) {
      return List.of();
    }

    // For example, 3 buckets each with a one-hit top_hits give 3 hits in bucket order.
    // Sub-aggregations other than top_hits are skipped.
    return parsedComposite.getBuckets().stream()
        .flatMap(bucket -> bucket.getAggregations().asList().stream())
        .filter(agg -> agg instanceof TopHits)
        .map(agg -> (TopHits) agg)
        .flatMap(topHits -> Arrays.stream(topHits.getHits().getHits()))
        .collect(Collectors.toList());
  }

  /** 검색 결과 총건수 반환 */
  public long getTotalHits() {
    if(searchHits == null){
      return accumulatedDocs != null ? accumulatedDocs.size() : 0;
    }
    // This is the query's hit total, not the number of buckets or converted documents.
    return searchHits.getTotalHits();
  }

  public T findFirst() {
    return this.getT(false);
  }

  public T fetchOnlyOne() {
    return this.getT(true);
  }

  private T getT(boolean warningVisible) {
    List<T> docs = this.toDocs();
    // Duplicates are only logged; the first document is still returned.
    if (warningVisible && docs.size() > 1) {
      log.warn("2건 이상이 조회 되었습니다.");
    }
    // An empty result yields a new blank entity instead of null.
    return docs.stream().findFirst().orElseGet(this::createEmptyInstance);
  }

  private T createEmptyInstance() {
    try {
      // Needs a public no-arg constructor on clazz. Otherwise the reflection error is rethrown as
      // IllegalArgumentException.
      return clazz.getConstructor().newInstance();
    } catch (Exception e) {
      throw new IllegalArgumentException(e.getMessage());
    }
  }

}
