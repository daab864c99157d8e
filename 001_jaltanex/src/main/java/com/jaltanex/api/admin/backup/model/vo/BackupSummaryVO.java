/*
 * Summarises a backup job, with one BackupIndexInfoVO per index. Both classes are built with
 * Lombok builders and expose getters only.
 */
package com.jaltanex.api.admin.backup.model.vo;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Builder
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class BackupSummaryVO {

    private String jobId;
    private String backupTime;
    private String backupPath;
    /**
     * indexCount and totalDocs are stored values, not computed from the list, and nothing here
     * keeps them in step with it.
     */
    private int indexCount;
    private long totalDocs;
    private List<BackupIndexInfoVO> backupIndexInfoVOList;


    @Getter
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class BackupIndexInfoVO{
        private String indexName;
        private long docsCount;
        /**
         * Stored as text, not as a number.
         */
        private String storeSize;
    }

}
