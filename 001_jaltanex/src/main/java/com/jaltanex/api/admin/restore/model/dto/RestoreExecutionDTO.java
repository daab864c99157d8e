package com.jaltanex.api.admin.restore.model.dto;

import lombok.Getter;
import lombok.Setter;

// 실제 복구가 비동기로 실행될 때 필요한 작업 정보 DTO
@Getter
@Setter
public class RestoreExecutionDTO {
    private String jobId;
    private String backupFilePath;
    /**
     * Optional in RestoreRequestDTO, so code filling this must allow a null target.
     */
    private String targetIndexName;
}
