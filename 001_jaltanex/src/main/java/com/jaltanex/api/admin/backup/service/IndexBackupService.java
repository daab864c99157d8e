package com.jaltanex.api.admin.backup.service;

import com.jaltanex.api.admin.backup.model.dto.BackupRequestDTO;
import com.jaltanex.api.admin.backup.model.vo.BackupResponseVO;

/**
 * OpenSearch 인덱스 백업 서비스 인터페이스
 *
 * <p>정의된 인덱스 패턴과 매칭되는 모든 인덱스를 백업합니다.</p>
 *
 * @see IndexBackupServiceImpl
 */
public interface IndexBackupService {

    /**
     * 비동기 백업 시작
     *
     * @param backupRequestDTO 백업 요청 파라미터
     * @return 백업 응답 (job ID, 상태 포함)
     */
    BackupResponseVO startBackup(BackupRequestDTO backupRequestDTO);
}
