package com.jaltanex.api.admin.indexstatus.service;

import com.jaltanex.api.admin.indexstatus.model.entity.IndexStatusEntity;
import com.jaltanex.api.admin.indexstatus.model.vo.IndexStatusesWithJobIdVO;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.DocumentResultWrapper;
import com.jaltanex.egovframework.javaservice.esframework.repository.common.EsCommonRepositoryWrapper;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class IndexStatusServiceImpl implements IndexStatusService {

    private final EsCommonRepositoryWrapper<IndexStatusEntity> esCommonRepositoryWrapper;

    @Override
    public List<IndexStatusesWithJobIdVO> indexJobHistories() {
        // Loads every status document in one call, so the cost grows with the whole history.
        DocumentResultWrapper<IndexStatusEntity> findAllHits = esCommonRepositoryWrapper.findAllHits();
        // Each entity must carry a job id, because groupingBy throws on a null key.
        Map<String, List<IndexStatusEntity>> indexStatusEntitiesGroupByJobId
                = findAllHits.toDocs().stream().collect(Collectors.groupingBy(IndexStatusEntity::getJobId));

        return indexStatusEntitiesGroupByJobId.entrySet().stream().map(entry -> IndexStatusesWithJobIdVO.from(entry))
                .sorted((a, b) -> {
                    // Sorts newest first by start time when both jobs have one. Otherwise it sorts
                    // by end time when both have one.
                    if(b.getJobStartTime() != null && a.getJobStartTime() != null) {
                        return b.getJobStartTime().compareTo(a.getJobStartTime());
                    } else if(b.getJobEndTime() != null && a.getJobEndTime() != null) {
                        return b.getJobEndTime().compareTo(a.getJobEndTime());
                    } else {
                        // If neither time pair is complete, the comparator always returns -1,
                        // whichever job comes first.
                        return -1;
                    }
                }).collect(Collectors.toList());
    }
}
