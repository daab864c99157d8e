package com.jaltanex.egovframework.javaservice.esframework.model.vo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Getter;

import org.opensearch.search.aggregations.Aggregation;
import org.opensearch.search.aggregations.Aggregations;
import org.opensearch.search.aggregations.bucket.MultiBucketsAggregation;
import org.opensearch.search.aggregations.metrics.NumericMetricsAggregation.SingleValue;
import org.springframework.data.elasticsearch.core.AggregationsContainer;
import org.springframework.data.elasticsearch.core.SearchHits;

public class DocumentAggregations implements SearchDocResult {

  /**
   * 전체 결과 길이
   */
  @Getter
  private final Long totalHits;
  /**
   * 결과 문서 길이
   */
  @Getter
  private final Long docSumCount;
  /**
   * Aggregation 문서 형태 결과 Wrapping
   */
  private final List<DocumentBucket> documentBuckets;


  /**
   * Searchable Document 용 생성자 Searcdhits 객체를 이용하여 결과 처리
   *
   * @param searchHits
   *     Original Search Result
   */
  public DocumentAggregations(SearchHits<?> searchHits) {
    this.totalHits = searchHits.getTotalHits();
    AggregationsContainer<?> aggregations = searchHits.getAggregations();
    // A null container gives an empty map, so the bucket list is empty and docSumCount is 0.
    Map<String, Aggregation> mainBucketsAggregationMap = getTerm(aggregations)
        .entrySet().stream()
        .collect(Collectors.toMap(Entry::getKey, Entry::getValue));
    // Reuses the map constructor to flatten each aggregation into buckets; that instance's -1
    // totals are thrown away.
    this.documentBuckets = new DocumentAggregations(mainBucketsAggregationMap)
        .docBuckets();
    // Sum of the top-level bucket doc counts, e.g. buckets of 3 and 5 give 8.
    this.docSumCount = documentBuckets.stream()
        .mapToLong(DocumentBucket::getDocCount)
        .reduce(0L, Long::sum);
  }

  /**
   * Counter Document 용 생성자 DocumentBucket 만을 이용해서 결과처리
   *
   * @param documentBuckets
   *     결과 문서 리스트
   */
  public DocumentAggregations(List<DocumentBucket> documentBuckets) {
    // -1 marks totals that this constructor does not compute.
    this.totalHits = -1L;
    this.docSumCount = -1L;
    this.documentBuckets = documentBuckets;
  }

  /**
   * Aggregation Object 를 이용한 결과 수정
   *
   * @param bucketsAggregationMap
   *     Original AggregationsMap
   */
  DocumentAggregations(Map<String, Aggregation> bucketsAggregationMap) {
    // Bucket order follows the map's entry order.
    this.documentBuckets = bucketsAggregationMap.entrySet().stream()
        .flatMap(this::createDocumentBucket)
        .collect(Collectors.toList());
    this.totalHits = -1L;
    this.docSumCount = -1L;
  }

   /**
    * Original Aggregations 을 Term 별 Parsing
    * Single Value Aggregation :: 단일 DocumentBucket 생성
    * Multi Buckets Aggregation :: 내부 bucket 별로 DocumentBucket 생성
    * @param bucketAgg Map.Entry Original Map-Entry
    * @return Stream DocumentBucket 중간 결과 Stream
    */
   private Stream<DocumentBucket> createDocumentBucket(Entry<String, Aggregation> bucketAgg) {
     // A SingleValue metric becomes one bucket; any other type is cast to MultiBucketsAggregation
     // and throws ClassCastException if it is not one.
     if (bucketAgg.getValue() instanceof SingleValue) {
       return Stream.of(((SingleValue) bucketAgg.getValue()))
           .map(bucketValue -> new DocumentBucket(bucketAgg.getKey(), bucketValue));
     } else {
       return ((MultiBucketsAggregation) bucketAgg.getValue())
           .getBuckets().stream()
           .map(bucketValue -> new DocumentBucket(bucketAgg.getKey(), bucketValue));
     }
   }

  /**
   * 최상위 AggregationsContainer 의 aggregations 추출
   *
   * @param aggregationsContainer
   *     original aggregation of result = SearchHit
   * @return Map 1차 aggregations map
   */
  private Map<String, Aggregation> getTerm(AggregationsContainer<?> aggregationsContainer) {
    // The cast expects the container to wrap OpenSearch Aggregations.
    return Optional.ofNullable(aggregationsContainer)
        .map(a -> ((Aggregations) a.aggregations()).getAsMap())
        .orElseGet(HashMap::new);
  }

  /**
   * 최하위 Bucket 문서 구조만 추출, 중첩 구조를 평탄화
   *
   * @return 각 버킷의 최하위 Bucket 리스트
   */
  public List<DocumentBucket> deepestList() {
    // Order follows the top-level bucket order.
    return documentBuckets.stream()
        .flatMap(a -> a.getDeepestDocument().stream())
        .collect(Collectors.toList());
  }

  /**
   * 최상위 구조 리스트의 리스트 반환
   *
   * @return 버킷 구조 리스트
   */
  public List<DocumentBucket> docBuckets() {
    // Returns the held list itself, not a copy, so changes made by the caller show up here.
    return this.documentBuckets;
  }
}
