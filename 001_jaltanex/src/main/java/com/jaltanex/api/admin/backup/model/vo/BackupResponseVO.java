/*
 * Result returned when a backup starts: the job id, backup path and a message. It has getters
 * only.
 */
package com.jaltanex.api.admin.backup.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Builder
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class BackupResponseVO {

    private String jobId;
    private String backupPath;
    private String message;

}
