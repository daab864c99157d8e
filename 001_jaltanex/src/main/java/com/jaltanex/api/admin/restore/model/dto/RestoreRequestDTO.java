package com.jaltanex.api.admin.restore.model.dto;

import jakarta.validation.constraints.NotBlank;

import lombok.Getter;
import lombok.Setter;

/**
 * @address  com.jaltanex.api.admin.restore.model.dto.RestoreRequestDTO
 */
@Setter
@Getter
public class RestoreRequestDTO {
    // 복구할 백업 파일 경로
    @NotBlank(message = "백업 파일 경로는 필수입니다")
    private String backupFilePath;
    
    // 복구할 대상 인덱스명 (선택적)
    private String targetIndexName;
}
