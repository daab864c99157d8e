/*
 * Pairs the before-job and after-job snapshots of a single index into two IndexStatusVO objects.
 * The constructor takes an index name with its status entities. It puts each entity into one slot
 * by its JobStatus and uses the entry key as the index name.
 */
package com.jaltanex.api.admin.indexstatus.model.vo;

import com.jaltanex.api.admin.indexstatus.model.entity.IndexStatusEntity;
import com.jaltanex.api.admin.indexstatus.model.enums.JobStatus;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Builder(builderClassName = "IndexStatusWithJobIdVOBuilder")
@Getter
@AllArgsConstructor
public class IndexStatusWithJobIdVO {
    private IndexStatusVO beforeIndexStatusVO;
    private IndexStatusVO afterIndexStatusVO;

    /**
     * Entities are scanned in list order, so when two share a status the later one replaces the
     * earlier. Entities whose status is neither BEFORE nor AFTER are skipped, and a slot with no
     * match stays null.
     */
    public IndexStatusWithJobIdVO(Map.Entry<String, List<IndexStatusEntity>> listEntry) {

        for (IndexStatusEntity indexStatusEntity : listEntry.getValue()) {

            //index "before" 타입
            if (JobStatus.BEFORE.equals(indexStatusEntity.getJobStatus())) {
                this.beforeIndexStatusVO = IndexStatusVO.builder()
                        .indexName(listEntry.getKey())
                        .timestamp(indexStatusEntity.getTimestamp())
                        .docsCount(indexStatusEntity.getDocsCount())
                        .build();
            }

            //index "after" 타입
            else if (JobStatus.AFTER.equals(indexStatusEntity.getJobStatus())) {
                this.afterIndexStatusVO = IndexStatusVO.builder()
                        .indexName(listEntry.getKey())
                        .timestamp(indexStatusEntity.getTimestamp())
                        .docsCount(indexStatusEntity.getDocsCount())
                        .build();
            }
        }
    }
}
