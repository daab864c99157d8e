package com.jaltanex.api.admin.almissue.service;

import com.jaltanex.api.admin.indexadmin.model.vo.IndexStatusSumVO;
import com.jaltanex.api.admin.indexstatus.annotation.IndexStatusSnapShot;
import com.jaltanex.api.issue.almapi.model.entity.AlmIssueEntity;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.CatIndexVO;
import com.jaltanex.egovframework.javaservice.esframework.repository.common.EsCommonRepositoryWrapper;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * Merges the daily issue indices into their month index (name-yyyy-MM-00) through the search
 * framework: the documents are reindexed into the month index, then the daily sources are deleted.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class AlmIssueIndexAdminServiceImpl implements AlmIssueIndexAdminService {

    private final EsCommonRepositoryWrapper<AlmIssueEntity> esCommonRepositoryWrapper;

    /**
     * Merges every daily index older than the current month, as the scheduled backup does.
     */
    @Override
    public void merge() {
        merge(LocalDate.now().getDayOfMonth());
    }

    /**
     * Merges the daily indices outside the last given number of days.
     */
    @Override
    public void merge(int batchSize) {
        log.info("[이슈 인덱스 머지] 최근 {}일 제외", batchSize);
        esCommonRepositoryWrapper.merge(batchSize);
    }

    /**
     * Keys are the month indices, values the daily indices copied into them. The sources are
     * deleted only after every reindex has succeeded (reindex throws otherwise).
     */
    @Override
    @IndexStatusSnapShot(value = "이슈 인덱스 머지", clazz = AlmIssueEntity.class)
    public void merge(Map<String, List<String>> sourceIndexList) {
        log.info("[이슈 인덱스 머지] 대상: {}", sourceIndexList);
        esCommonRepositoryWrapper.reindex(sourceIndexList);
        esCommonRepositoryWrapper.deleteIndex(sourceIndexList);
    }

    @Override
    public IndexStatusSumVO almIssueIndexSumList() {
        List<CatIndexVO> catIndexVOList = esCommonRepositoryWrapper.catIndexVOList();
        return IndexStatusSumVO.builder()
                .indexName(esCommonRepositoryWrapper.indexAliasName())
                .indexCount((long) catIndexVOList.size())
                .docsCount(catIndexVOList.stream().map(CatIndexVO::getDocsCount).filter(Objects::nonNull).mapToLong(Long::longValue).sum())
                .docDeleted(catIndexVOList.stream().map(CatIndexVO::getDocDeleted).filter(Objects::nonNull).mapToLong(Long::longValue).sum())
                .build();
    }
}
