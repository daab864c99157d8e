package com.jaltanex.api.admin.backup.model.vo;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Holds the record count from the backup files beside the source document count, plus the match
 * outcome.
 */
@Builder
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class BackupVerifyResultVO {

    private String backupPath;
    private long backupDocCount; // 백업 파일 총 레코드 수
    private long sourceDocCount; // 원본 ES 총 문서 수
    private boolean verified; // 일치 여부
    private String message; // 검증 결과 메시지
    private List<String> backedUpIndices; // 백업된 인덱스 이름 목록

}
