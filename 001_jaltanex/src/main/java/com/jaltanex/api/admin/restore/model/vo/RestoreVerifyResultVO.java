package com.jaltanex.api.admin.restore.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * A no-args instance has both counts 0 and verified false, so it never reads as passed.
 */
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Builder
public class RestoreVerifyResultVO {
    private String backupPath;
    private long backupDocCount;        // 백업 데이터 건수
    private long restoredDocCount;      // 복구 후 실제 반영된 문서 건수
    private boolean verified;           // 검증 통과 여부
    private String message;             // 결과 메시지
}
