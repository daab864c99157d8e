package com.jaltanex.api.admin.restore.service;

import com.jaltanex.api.admin.restore.model.dto.RestoreExecutionDTO;
import com.jaltanex.api.admin.restore.model.dto.RestoreRequestDTO;
import com.jaltanex.api.admin.restore.model.vo.RestoreResponseVO;
import com.jaltanex.api.admin.restore.model.vo.RestoreVerifyResultVO;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * [인덱스 복구 서비스 구현체]
 * 
 * 백업된 NDJSON 데이터를 OpenSearch에 복원하는 작업을 수행합니다.
 * 비동기 작업을 시작하고 작업 ID를 반환하여 클라이언트가 진행 상황을 추적할 수 있도록 합니다.
 * 
 * 복구 작업 실행 흐름:
 * 1. 작업 ID 생성 (8자리 UUID 앞부분)
 * 2. 백업 경로에서 *_data.ndjson 파일 찾기
 * 3. 각 파일명에서 원본 인덱스명 추출 (타겟 인덱스명은 옵션)
 * 4. NDJSON 형식 파일에서 데이터를 읽어 OpenSearch에 색인
 * 5. 복구 완료 후 무결성 검증 (백업 문서 수 vs 복구 문서 수)
 * 6. 검증 성공/실패 로그 출력
 * 
 * @see IndexRestoreService
 * @see IndexRestoreAsyncService
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class IndexRestoreServiceImpl implements IndexRestoreService {
    /**
     * 비동기 작업을 수행하는 IndexRestoreAsyncService 인스턴스
     * 
     * 실제 데이터 복구 작업을 비동기로 실행합니다.
     */
    private final IndexRestoreAsyncService indexRestoreAsyncService;

    /**
     * {@inheritDoc}
     * 
     * UUID를 생성하여 작업 ID를 만들고, RestoreExecutionDTO를 생성하여
     * 비동기 작업을 시작합니다. 작업 ID를 즉시 반환하여 클라이언트가 진행 상황을 추적할 수 있도록 합니다.
     * 
     * 배경 작업 완료 후 로그에 성공/실패 여부가 기록됩니다:
     * - 검증 성공/실패 여부
     * - 백업 문서 수
     * - 복구된 문서 수
     * - 오류 메시지 (실패 시)
     * 
     * @param restoreRequestDTO 복구 요청 정보 (백업 경로, 타겟 인덱스명)
     * @return 복구 작업 시작 응답 (작업 ID 포함)
     */
    @Override
    public RestoreResponseVO startRestore(RestoreRequestDTO restoreRequestDTO) {
        // The first 8 hex characters of a random UUID give a short id used to match log lines for
        // this job. Its uniqueness is not guaranteed.
        String jobId = UUID.randomUUID().toString().substring(0, 8);
        
        RestoreExecutionDTO restoreExecutionDTO = new RestoreExecutionDTO();
        restoreExecutionDTO.setJobId(jobId);
        restoreExecutionDTO.setBackupFilePath(restoreRequestDTO.getBackupFilePath());
        restoreExecutionDTO.setTargetIndexName(restoreRequestDTO.getTargetIndexName());

        // The @Async method lives on a separate bean, so the call goes through the Spring proxy
        // and returns at once while the restore runs elsewhere.
        CompletableFuture<RestoreVerifyResultVO> future = indexRestoreAsyncService.executeRestoreWithVerify(restoreExecutionDTO);
        
        // 배경 작업의 결과 처리 (완료 로그)
        future.thenAccept(result -> {
            if (result.isVerified()) {
                log.info("[복구 검증 성공] jobId: {}, 백업: {}, 복구: {}", 
                        jobId, result.getBackupDocCount(), result.getRestoredDocCount());
            } else {
                log.error("[복구 검증 실패] jobId: {}, message: {}", jobId, result.getMessage());
            }
        }).exceptionally(e -> {
            log.error("[복구 실패] jobId: {}, error: {}", jobId, e.getMessage(), e);
            return null;
        });

        // The response is built without waiting for the restore, so it carries only the job id and
        // path.
        return RestoreResponseVO.builder()
                .jobId(jobId)
                .backupPath(restoreRequestDTO.getBackupFilePath())
                .message("복구가 시작되었습니다. 로그에서 진행상황을 확인하세요.")
                .build();
    }
}
