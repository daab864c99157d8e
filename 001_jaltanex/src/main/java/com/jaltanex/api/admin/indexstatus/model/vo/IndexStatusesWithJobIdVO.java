/*
 * Summarises one job's index statuses. from groups the job's entities by index name, turns each
 * group into an IndexStatusWithJobIdVO and passes it to setIndexStatusesWithJobIdVO. Each pair
 * passed in is appended to the history and widens the job's span to the earliest before and latest
 * after timestamp. It also adds its index names to sets whose sizes become the before and after
 * counts.
 */
package com.jaltanex.api.admin.indexstatus.model.vo;

import com.jaltanex.api.admin.indexstatus.model.entity.IndexStatusEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Getter @Builder(builderClassName = "IndexStatusesWithJobIdVOBuilder") @AllArgsConstructor
public class IndexStatusesWithJobIdVO {
    private String jobId;
    private String indexAliasName;
    /**
     * Hidden from getters so only the derived count is exposed; the set makes a repeated index
     * name count once.
     */
    @Getter(AccessLevel.NONE)
    private final Set<String> beforeJobIndexNames = new HashSet<>(); //작업 색인 개수를 집계하기 위함
    private Integer beforeIndexCount;
    @Getter(AccessLevel.NONE)
    private final Set<String> afterJobIndexNames = new HashSet<>();
    private Integer afterIndexCount;
    private Date jobStartTime;
    private Date jobEndTime;
    private final List<IndexStatusWithJobIdVO> jobHistories = new ArrayList<>();

    /**
     * The entry key is the job id and the value holds the job's status entities across its
     * indexes.
     */
    public static IndexStatusesWithJobIdVO from(Map.Entry<String, List<IndexStatusEntity>> listEntry) {
        List<IndexStatusEntity> indexStatusEntities = listEntry.getValue();
        Map<String, List<IndexStatusEntity>> indexStatusEntitiesGroupByIndexName
                = indexStatusEntities.stream().collect(Collectors.groupingBy(IndexStatusEntity::getIndex));

        IndexStatusesWithJobIdVO indexStatusesWithJobIdVO = IndexStatusesWithJobIdVO.builder()
                .jobId(listEntry.getKey())
                .indexAliasName(listEntry.getValue().stream().findAny().map(IndexStatusEntity::getIndexAlias).orElse(""))
                .build();

        indexStatusEntitiesGroupByIndexName.entrySet().forEach(
                index -> indexStatusesWithJobIdVO.setIndexStatusesWithJobIdVO(new IndexStatusWithJobIdVO(index))
        );

        return indexStatusesWithJobIdVO;
    }

    public void setIndexStatusesWithJobIdVO(IndexStatusWithJobIdVO indexStatusWithJobIdVO){
        addHistory(indexStatusWithJobIdVO);
        setTimestamp(indexStatusWithJobIdVO);
        setIndexCount(indexStatusWithJobIdVO);
    }

    private void addHistory(IndexStatusWithJobIdVO indexStatusWithJobIdVO){
        this.jobHistories.add(indexStatusWithJobIdVO);
    }

    private void setTimestamp(IndexStatusWithJobIdVO indexStatusWithJobIdVO){
        IndexStatusVO beforeIndexStatusVO = indexStatusWithJobIdVO.getBeforeIndexStatusVO();
        IndexStatusVO afterIndexStatusVO = indexStatusWithJobIdVO.getAfterIndexStatusVO();

        if (beforeIndexStatusVO!= null) {

            //최소값 찾기
            if(jobStartTime == null) {
                jobStartTime = beforeIndexStatusVO.getTimestamp();
            }
            // Example: before timestamps seen at t=5 then t=3 leave jobStartTime at t=3, and the
            // null check above seeds it with the first one.
            if (jobStartTime.after(beforeIndexStatusVO.getTimestamp())) {
                jobStartTime = beforeIndexStatusVO.getTimestamp();
            }
        }
        if(afterIndexStatusVO != null) {

            //최대값 찾기
            if(jobEndTime == null) {
                jobEndTime = afterIndexStatusVO.getTimestamp();
            }
            // After timestamps t=4 then t=9 leave jobEndTime at t=9, and it stays null if no pair
            // has an after snapshot.
            if (jobEndTime.before(afterIndexStatusVO.getTimestamp())) {
                jobEndTime = afterIndexStatusVO.getTimestamp();
            }
        }
    }

    private void setIndexCount(IndexStatusWithJobIdVO indexStatusWithJobIdVO) {
        IndexStatusVO beforeIndexStatusVO = indexStatusWithJobIdVO.getBeforeIndexStatusVO();
        IndexStatusVO afterIndexStatusVO = indexStatusWithJobIdVO.getAfterIndexStatusVO();

        if(beforeIndexStatusVO != null) {
            this.beforeJobIndexNames.add(beforeIndexStatusVO.getIndexName());
            // Recomputed from the set on each call, so adding indexes a, a, b gives 2; it stays
            // null until a before snapshot arrives.
            this.beforeIndexCount = beforeJobIndexNames.size();
        }

        if(afterIndexStatusVO != null) {
            this.afterJobIndexNames.add(afterIndexStatusVO.getIndexName());
            this.afterIndexCount = afterJobIndexNames.size();
        }
    }

}
