package com.jaltanex.egovframework.javaservice.esframework.repository.common;

import com.jaltanex.egovframework.javaservice.esframework.model.vo.CatIndexVO;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.DocumentAggregations;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.DocumentResultWrapper;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.elasticsearch.core.query.Query;
import org.springframework.data.elasticsearch.repository.ElasticsearchRepository;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * 각 엔터티별 Repository의 기본 Common Interface
 */
@NoRepositoryBean
public interface EsCommonRepository<T, U extends Serializable>
    extends ElasticsearchRepository<T, U> {


  /**
   * The returned totals come from whatever constructor the implementation uses; only the
   * SearchHits constructor fills them, and the others leave -1.
   */
  DocumentAggregations aggregateRecentDocs(Query query);

  DocumentAggregations aggregateDocs(Query query);

  /**
   * 현재 인덱스 전체 문서 조회
   *
   * @return DocumentResultWrapper 현재 모든문서 리스트
   */
  DocumentResultWrapper<T> findAllHits();

  /**
   * 최신 인덱스 전체 문서 조회
   *
   * @return DocumentResultWrapper 최신 모든 문서 리스트
   */
  DocumentResultWrapper<T> findRecentAllHits();

  /**
   * 최신 인덱스 내 검색 메소드
   *
   * @param queryBuilder
   *     Elasticsearch Query
   * @return DocumentResultWrapper 최신 검색 리스트
   */
  DocumentResultWrapper<T> findRecentHits(Query queryBuilder);

  /**
   * 현재 인덱스 내 검색 메소드
   *
   * @param query
   *     Elasticsearch Query
   * @return DocumentResultWrapper 현재 검색 리스트
   */
  DocumentResultWrapper<T> findHits(Query query);

  /**
   * 문서 저장
   *
   * @param document
   *     저장할 문서
   * @param <S>
   *     extends Entity
   * @return 저장된 문서
   */
  <S extends T> S save(S document);

  <S extends T> S modifyWithIndexName(S entity, String indexName);

  <S extends T> S saveEmpty(S document);


  //Save 관련 메소드
  <S extends T> Iterable<S> saveAll(Iterable<S> entities);

  /**
   * The result is a plain List, so unlike the wrapper-returning finders it carries no total-hit
   * count.
   */
  List<T> findDocsByScrollApi(Query query);

  //Search After 메소드
  DocumentResultWrapper<T> findRecentDocsBySearchAfter(Query query, List<Object> searchAfters);

  /**
   * searchAfters holds the sort values of the last hit of the previous page, so the query needs a
   * matching sort.
   */
  DocumentResultWrapper<T> findDocsBySearchAfter(Query query, List<Object> searchAfters);

  //Alias 인덱스 관련 메소드
  String indexAliasName();

  /**
   * Returns a String, while deleteRecentDocById returns the id type U.
   */
  String deleteDocByEntity(T entity);

  //Scroll Api 관련 메소드
  List<T> findRecentDocsByScrollApi(Query searchSourceBuilder);

  //최신 인덱스 검색 메소드
  T findRecentDocByRecentId(U documentId);

  U deleteRecentDocById(U documentId);

  //최신 인덱스 검색 메소드
  DocumentResultWrapper<T> findRecentDocById(U documentId);

  //현재 인덱스 검색 메소드
  T findDocById(U documentId);

  void mergeWithReindex(int indexMaxPickSize);

  void deleteIndexWithDayRange(int dayRange);

  List<CatIndexVO> catIndexVOList();

  Long indexCount();

}
