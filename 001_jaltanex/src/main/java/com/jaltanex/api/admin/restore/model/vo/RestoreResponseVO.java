package com.jaltanex.api.admin.restore.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * @address  com.jaltanex.api.admin.restore.model.vo.RestoreResponseVO
 */
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Builder
public class RestoreResponseVO {
    /**
     * No setters, so fields can be set only through the builder or the all-args constructor.
     */
    private String jobId;               // 작업 ID
    private String backupPath;          // 복구 대상 백업 파일 경로
    private String message;             // 작업 결과 메시지
}
