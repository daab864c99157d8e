package com.jaltanex.api.admin.backup.service;

import com.jaltanex.api.admin.backup.model.dto.BackupExecutionDTO;
import com.jaltanex.api.admin.backup.model.vo.BackupVerifyResultVO;

import java.util.concurrent.CompletableFuture;

/**
 * OpenSearch 인덱스 비동기 백업 서비스 인터페이스
 *
 * <p>백업 작업을 비동기로 실행하고 결과를 검증합니다.</p>
 *
 * @see IndexBackupAsyncServiceImpl
 */
public interface IndexBackupAsyncService {

    /**
     * 비동기 백업 실행 및 검증
     *
     * @param backupExecutionDTO 백업 실행 파라미터
     * @return 백업 검증 결과 (CompletableFuture)
     */
    CompletableFuture<BackupVerifyResultVO> executeBackupWithVerify(BackupExecutionDTO backupExecutionDTO);
}
