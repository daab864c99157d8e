/*
 * Wraps every method annotated with IndexStatusSnapShot and records the state of one index family
 * before and after the method runs. The annotation's clazz selects the EsCommonRepositoryWrapper
 * bean typed for that entity. Each of its cat-index rows becomes an IndexStatusEntity tagged with
 * the wrapper's alias, a job id shared by both snapshots, and BEFORE or AFTER. Those entities are
 * stored through the IndexStatusEntity wrapper.
 */
package com.jaltanex.api.admin.indexstatus.aspect;

import com.jaltanex.api.admin.indexstatus.annotation.IndexStatusSnapShot;
import com.jaltanex.api.admin.indexstatus.model.entity.IndexStatusEntity;
import com.jaltanex.api.admin.indexstatus.model.enums.JobStatus;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.CatIndexVO;
import com.jaltanex.egovframework.javaservice.esframework.repository.common.EsCommonRepositoryWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.core.ResolvableType;
import org.springframework.stereotype.Component;

@Slf4j
@Aspect
@Component
@RequiredArgsConstructor
public class IndexStatusSaveAspect {

  private final EsCommonRepositoryWrapper<IndexStatusEntity> esCommonRepositoryWrapper;
  private final ListableBeanFactory beanFactory;


  /**
   * The annotation is bound by parameter name, so the advice reads value and clazz directly; the
   * random UUID below links the BEFORE and AFTER documents of one call.
   */
  @Around("@annotation(indexStatusSnapShot)")
  public Object indexStatusAspect(ProceedingJoinPoint joinPoint, IndexStatusSnapShot indexStatusSnapShot) throws Throwable {

    var wrapper = findWrapperByClass(indexStatusSnapShot.clazz());

    var uuid = String.valueOf(UUID.randomUUID());
    log.info("BEFORE :: {}", indexStatusSnapShot.value());
    saveIndexStatus(wrapper.indexAliasName(), getCatIndexVOList(wrapper), uuid, JobStatus.BEFORE);


    // If the target throws, the exception propagates and no AFTER snapshot is written.
    Object joinPointResult = joinPoint.proceed();
    log.info("AFTER :: {}", indexStatusSnapShot.value());

    saveIndexStatus(wrapper.indexAliasName(), getCatIndexVOList(wrapper), uuid, JobStatus.AFTER);

    return joinPointResult;
  }

  /**
   * Looks beans up by full generic type, e.g. EsCommonRepositoryWrapper<IndexStatusEntity>. With
   * several matches the first name is used, and with none it throws.
   */
  private EsCommonRepositoryWrapper<?> findWrapperByClass(Class<?> clazz) {
    ResolvableType type = ResolvableType.forClassWithGenerics(EsCommonRepositoryWrapper.class, clazz);
    String[] names = beanFactory.getBeanNamesForType(type);
    if (names.length == 0) {
      throw new IllegalArgumentException("타입이 존재 하지 않습니다: " + clazz.getName());
    }
    return (EsCommonRepositoryWrapper<?>) beanFactory.getBean(names[0]);
  }

  private List<CatIndexVO> getCatIndexVOList(EsCommonRepositoryWrapper<?> wrapper) {
    // Takes a shallow copy of the wrapper's cat-index list, so the save loop iterates a separate
    // list.
    return new ArrayList<>(wrapper.catIndexVOList());
  }

  private void saveIndexStatus(String indexAlias, List<CatIndexVO> catIndexVOList, String jobId, JobStatus jobStatus) {
    if (jobId == null) throw new IllegalArgumentException("jobId is null");

    catIndexVOList.forEach(catIndexVO -> {
      IndexStatusEntity indexStatusEntity = IndexStatusEntity.from(catIndexVO);
      indexStatusEntity.setIndexAlias(indexAlias);
      indexStatusEntity.setJobId(jobId);
      indexStatusEntity.setJobStatus(jobStatus);
      esCommonRepositoryWrapper.save(indexStatusEntity);
    });
  }
}
