/*
 * Loads every index-status document through the injected repository wrapper, groups the documents
 * by job id, turns each group into one value object and returns those objects ordered newest
 * first. The only state is the repository wrapper, which the Lombok-generated constructor sets
 * once, so calls need no set-up order.
 */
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
        DocumentResultWrapper<IndexStatusEntity> findAllHits = esCommonRepositoryWrapper.findAllHits();
        // groupingBy throws NullPointerException if any entity's job id is null, and the map it
        // returns promises no iteration order, so the sort below alone fixes the output order.
        Map<String, List<IndexStatusEntity>> indexStatusEntitiesGroupByJobId
                = findAllHits.toDocs().stream().collect(Collectors.groupingBy(IndexStatusEntity::getJobId));

        return indexStatusEntitiesGroupByJobId.entrySet().stream().map(entry -> IndexStatusesWithJobIdVO.from(entry))
                .sorted((a, b) -> {
                    // Sorts newest first by start time; jobs without one come after jobs with one.
                    // Ties are then sorted newest first by end time, jobs without one last.
                    if(b.getJobStartTime() != null && a.getJobStartTime() != null) {
                        int byStart = b.getJobStartTime().compareTo(a.getJobStartTime());
                        if(byStart != 0) {
                            return byStart;
                        }
                    } else if(b.getJobStartTime() != null || a.getJobStartTime() != null) {
                        // Exactly one start time is null here; for example, if a has one and b
                        // does not, -1 puts a first.
                        return a.getJobStartTime() != null ? -1 : 1;
                    }
                    if(b.getJobEndTime() != null && a.getJobEndTime() != null) {
                        return b.getJobEndTime().compareTo(a.getJobEndTime());
                    } else if(b.getJobEndTime() != null || a.getJobEndTime() != null) {
                        return a.getJobEndTime() != null ? -1 : 1;
                    }
                    // Jobs that are equal or missing on both times compare equal and have no
                    // defined order relative to each other.
                    return 0;
                }).collect(Collectors.toList());
    }
}
