package com.jaltanex.egovframework.javaservice.esframework.model.vo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

import org.opensearch.search.SearchHit;
import org.opensearch.search.aggregations.Aggregation;
import org.opensearch.search.aggregations.bucket.MultiBucketsAggregation;
import org.opensearch.search.aggregations.metrics.NumericMetricsAggregation;
import org.opensearch.search.aggregations.metrics.TopHits;

/**
 * One bucket of an aggregation result, read by aggregation name. A bucket carries the key and doc
 * count of every grouping level above it, so the deepest bucket of a nested grouping answers for
 * all its levels: valueByName("accountId") gives the key of the level named "accountId" on its
 * path. Single-value metrics (sum, avg, cardinality ...) under a bucket are read by their name
 * too, and top_hits under it give its search hits.
 */
public class DocumentBucket {

  @Getter private final String name;
  @Getter private final long docCount;

  /** level or metric name -> key object (for a composite bucket the whole key map) */
  private final Map<String, Object> objects;
  /** level or metric name -> key as text */
  private final Map<String, String> values;
  /** level name -> doc count; metric name -> value */
  private final Map<String, Double> counts;
  private final List<DocumentBucket> subBuckets = new ArrayList<>();
  private final List<SearchHit> hits = new ArrayList<>();

  /** A single-value metric at the top level: its value is both the value and the count. */
  public DocumentBucket(String name, NumericMetricsAggregation.SingleValue metric) {
    this.name = name;
    this.docCount = 0;
    this.objects = new HashMap<>();
    this.values = new HashMap<>();
    this.counts = new HashMap<>();
    putMetric(name, metric);
  }

  /** top_hits at the top level: the bucket holds the hits. */
  public DocumentBucket(String name, TopHits topHits) {
    this.name = name;
    this.docCount = topHits.getHits().getHits().length;
    this.objects = new HashMap<>();
    this.values = new HashMap<>();
    this.counts = new HashMap<>();
    this.hits.addAll(Arrays.asList(topHits.getHits().getHits()));
  }

  public DocumentBucket(String name, MultiBucketsAggregation.Bucket bucket) {
    this(name, bucket, Map.of(), Map.of(), Map.of());
  }

  private DocumentBucket(String name, MultiBucketsAggregation.Bucket bucket,
      Map<String, Object> parentObjects, Map<String, String> parentValues, Map<String, Double> parentCounts) {
    this.name = name;
    this.docCount = bucket.getDocCount();
    this.objects = new HashMap<>(parentObjects);
    this.values = new HashMap<>(parentValues);
    this.counts = new HashMap<>(parentCounts);
    this.objects.put(name, bucket.getKey());
    this.values.put(name, bucket.getKeyAsString());
    this.counts.put(name, (double) bucket.getDocCount());

    // Metrics first, so every sub-bucket below also carries them.
    for (Aggregation aggregation : bucket.getAggregations()) {
      if (aggregation instanceof NumericMetricsAggregation.SingleValue metric) {
        putMetric(aggregation.getName(), metric);
      } else if (aggregation instanceof TopHits topHits) {
        this.hits.addAll(Arrays.asList(topHits.getHits().getHits()));
      }
    }
    for (Aggregation aggregation : bucket.getAggregations()) {
      if (aggregation instanceof MultiBucketsAggregation multiBuckets) {
        multiBuckets.getBuckets().forEach(subBucket -> this.subBuckets.add(
            new DocumentBucket(aggregation.getName(), subBucket, this.objects, this.values, this.counts)));
      }
    }
  }

  private void putMetric(String metricName, NumericMetricsAggregation.SingleValue metric) {
    this.objects.put(metricName, metric.value());
    this.values.put(metricName, metric.getValueAsString());
    this.counts.put(metricName, metric.value());
  }

  /** Key of the named level as text (dates in the field's format, booleans as true/false). */
  public String valueByName(String name) {
    return values.get(name);
  }

  /** Doc count of the named level, or the value of the named metric rounded. Null if absent. */
  public Long countByName(String name) {
    Double count = counts.get(name);
    return count == null ? null : Math.round(count);
  }

  /** Same as countByName without rounding, e.g. a cardinality or an average. */
  public Float floatCountByName(String name) {
    Double count = counts.get(name);
    return count == null ? null : count.floatValue();
  }

  /** Key object of the named level: a composite bucket gives its key map (source name -> value). */
  public Object objectByName(String name) {
    return objects.get(name);
  }

  /** The leaf buckets under this one, or this bucket itself when it has no sub-buckets. */
  public List<DocumentBucket> getDeepestDocument() {
    if (subBuckets.isEmpty()) {
      return List.of(this);
    }
    return subBuckets.stream().flatMap(subBucket -> subBucket.getDeepestDocument().stream()).toList();
  }

  /** top_hits of this bucket and of all buckets under it. */
  public List<SearchHit> getSearchHits() {
    List<SearchHit> all = new ArrayList<>(hits);
    subBuckets.forEach(subBucket -> all.addAll(subBucket.getSearchHits()));
    return all;
  }
}
