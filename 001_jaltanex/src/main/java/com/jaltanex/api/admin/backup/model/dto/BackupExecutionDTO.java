/*
 * Holds the settings of one backup run, each set separately through its setter.
 */
package com.jaltanex.api.admin.backup.model.dto;

import java.nio.file.Path;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BackupExecutionDTO {

    private String jobId;
    private String indexPattern;
    private Long scrollTimeout;
    private Path outputPath;
    /**
     * These defaults hold unless a caller changes them: includeCurrentMonth is false and
     * includeMergedIndex is true.
     */
    private boolean includeCurrentMonth = false;
    private boolean includeMergedIndex = true;
}
