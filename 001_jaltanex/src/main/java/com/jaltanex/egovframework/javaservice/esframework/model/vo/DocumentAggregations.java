/*
 * Turns a search response's aggregations into a list of DocumentBucket objects. The SearchHits
 * constructor reads the top-level aggregations by name and hands them to the package-private map
 * constructor to build buckets. It then sums their doc counts. The other two constructors set both
 * totals to -1. Each aggregation entry yields one bucket when it is a single-value metric or
 * top_hits, and otherwise one bucket per entry of a multi-bucket aggregation. The remaining
 * methods flatten those buckets into deepest buckets, raw hits, or entities read through a
 * converter.
 */
package com.jaltanex.egovframework.javaservice.esframework.model.vo;

import com.jaltanex.egovframework.javaservice.esframework.custom.client.CustomDocumentAdapters;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Getter;

import org.opensearch.search.SearchHit;
import org.opensearch.search.aggregations.Aggregation;
import org.opensearch.search.aggregations.Aggregations;
import org.opensearch.search.aggregations.bucket.MultiBucketsAggregation;
import org.opensearch.search.aggregations.metrics.NumericMetricsAggregation;
import org.opensearch.search.aggregations.metrics.TopHits;
import org.springframework.data.elasticsearch.core.AggregationsContainer;
import org.springframework.data.elasticsearch.core.SearchHits;
import org.springframework.data.elasticsearch.core.convert.ElasticsearchConverter;
import org.springframework.data.elasticsearch.core.document.SearchDocument;

/**
 * ES Service 제공을 위한 DTO 만드는 객체
 */
public class DocumentAggregations implements SearchDocResult {

  @Getter private final Long totalHits; // SearchHits<?> 총건수
  @Getter private final Long docSumCount; // doc_count
  private final List<DocumentBucket> documentBuckets;

  public DocumentAggregations(SearchHits<?> searchHits) {
    super();
    this.totalHits = searchHits.getTotalHits();

    AggregationsContainer<?> aggregations = searchHits.getAggregations();

    // Copies the name-to-aggregation map into a new map before building buckets.
    Map<String, Aggregation> mainBucketsAggregationMap =
        this.getTerm(aggregations).entrySet().stream()
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

    // A temporary instance is built only to reuse the map constructor's bucket creation; only its
    // bucket list is kept.
    this.documentBuckets =
        new DocumentAggregations(mainBucketsAggregationMap).docBuckets();
    // For example, buckets with doc counts 4, 0 and 6 give 10; no buckets give 0.
    this.docSumCount =
        this.documentBuckets.stream()
            .mapToLong(DocumentBucket::getDocCount)
            .reduce(0L, Long::sum);
  }

  public DocumentAggregations(List<DocumentBucket> documentBuckets) {
    // -1 means the totals were not computed, so the getters return -1 rather than null.
    this.totalHits = (long) -1;
    this.docSumCount = (long) -1;
    this.documentBuckets = documentBuckets;
  }

  DocumentAggregations(Map<String, Aggregation> bucketsAggregationMap) {
    this.documentBuckets =
        bucketsAggregationMap.entrySet().stream()
            .flatMap(this::createDocumentBucket)
            .collect(Collectors.toList());
    this.totalHits = (long) -1;
    this.docSumCount = (long) -1;
  }

  /**
   * The order of checks matters: any aggregation that is neither a single-value metric nor
   * top_hits is cast to MultiBucketsAggregation, and a cast that fails throws ClassCastException.
   */
  private Stream<DocumentBucket> createDocumentBucket(Map.Entry<String, Aggregation> bucket) {
    if (bucket.getValue() instanceof NumericMetricsAggregation.SingleValue) {
      // 단일 값 메트릭
      return Stream.of((NumericMetricsAggregation.SingleValue) bucket.getValue())
          .map(bucketValue -> new DocumentBucket(bucket.getKey(), bucketValue));
    }
    if (bucket.getValue() instanceof TopHits) {
      // top_hits
      return Stream.of((TopHits) bucket.getValue())
          .map(bucketValue -> new DocumentBucket(bucket.getKey(), bucketValue));
    }
    // buckets
    return ((MultiBucketsAggregation) bucket.getValue())
        .getBuckets().stream()
            .map(bucketValue -> new DocumentBucket(bucket.getKey(), bucketValue));
  }

  @SuppressWarnings("unchecked")
  private Map<String, Aggregation> getTerm(AggregationsContainer<?> aggregationsContainer) {
    // A null container becomes an empty map, which leads to no buckets and a docSumCount of 0.
    return Optional.ofNullable(aggregationsContainer)
        .map(ac -> ((Aggregations) ac.aggregations()).getAsMap())
        .orElseGet(HashMap::new);
  }

  public List<DocumentBucket> deepestList() {
    // Joins each bucket's getDeepestDocument list in bucket order.
    return this.documentBuckets.stream()
        .flatMap(a -> a.getDeepestDocument().stream())
        .collect(Collectors.toList());
  }

  public List<DocumentBucket> docBuckets() {
    return this.documentBuckets;
  }

  public List<SearchHit> allSearchHits() {
    // Gathers hits bucket by bucket, keeping the bucket order.
    return this.documentBuckets.stream()
        .flatMap(bucket -> bucket.getSearchHits().stream())
        .collect(Collectors.toList());
  }

  public <T> List<T> toEntities(ElasticsearchConverter converter, Class<T> clazz) {
    List<SearchHit> hits = allSearchHits();
    // Every hit is converted with no filtering, so the result has one entity per hit.
    return hits.stream()
        .map(
            hit -> {
              SearchDocument searchDocument = CustomDocumentAdapters.from(hit);
              return converter.read(clazz, searchDocument);
            })
        .collect(Collectors.toList());
  }
}
