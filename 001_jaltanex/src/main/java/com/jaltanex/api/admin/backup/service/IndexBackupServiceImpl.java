package com.jaltanex.api.admin.backup.service;

import com.jaltanex.api.admin.backup.model.dto.BackupExecutionDTO;
import com.jaltanex.api.admin.backup.model.dto.BackupRequestDTO;
import com.jaltanex.api.admin.backup.model.vo.BackupResponseVO;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * OpenSearch 인덱스 백업 서비스 구현체
 *
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class IndexBackupServiceImpl implements IndexBackupService {

  private final IndexBackupAsyncService indexBackupAsyncService;

  // 기본 백업 경로
  @Value("${backup.directory:/mnt}")
  private String backupDirectory;

  /**
   * 비동기 백업 시작
   *
   * <p>비동기적으로 백업 작업을 시작하고 job ID를 즉시 반환합니다.
   * 실제 백업 작업 상태는 로그를 통해 확인할 수 있습니다.</p>
   *
   * @param backupRequestDTO 백업 요청 파라미터
   * @return 백업 응답 (job ID, 상태 포함)
   */
  @Override
  public BackupResponseVO startBackup(BackupRequestDTO backupRequestDTO) {
    // 고유 job ID 생성
    String jobId = UUID.randomUUID().toString().substring(0, 8);

    // 현재 날짜와 시간 정보 생성
    String datePath = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
    String timePart = LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmss"));

    // 백업 경로: {backupDirectory}/{yyyyMMdd}/{HHmmss}_{indexPattern}_{jobId}
    // 예: /mnt/20260131/143052_user-monitor*_abc12345
    Path outputPath = Paths.get(
        backupDirectory,
        datePath,
        timePart + "_" + backupRequestDTO.getIndexPattern() + "_" + jobId);

    // The index pattern becomes part of the directory name, so a pattern such as "../../etc" could
    // resolve outside backupDirectory. Comparing normalized absolute paths rejects that, and the
    // equals check rejects a pattern that resolves back to the base itself.
    Path basePath = Paths.get(backupDirectory).toAbsolutePath().normalize();
    Path normalizedOutputPath = outputPath.toAbsolutePath().normalize();
    if (!normalizedOutputPath.startsWith(basePath) || normalizedOutputPath.equals(basePath)) {
      throw new IllegalArgumentException("유효하지 않은 인덱스 패턴입니다: " + backupRequestDTO.getIndexPattern());
    }

    // 백업 실행 DTO 생성
    BackupExecutionDTO backupExecutionDTO = new BackupExecutionDTO();
    // The job ID is the first 8 characters of a random UUID and also forms the end of the
    // directory name.
    backupExecutionDTO.setJobId(jobId);
    backupExecutionDTO.setIndexPattern(backupRequestDTO.getIndexPattern());
    backupExecutionDTO.setScrollTimeout(backupRequestDTO.getScrollTimeout());
    backupExecutionDTO.setOutputPath(outputPath);
    // This entry point always includes current-month and merged indices.
    backupExecutionDTO.setIncludeCurrentMonth(true);
    backupExecutionDTO.setIncludeMergedIndex(true);

    // 비동기적으로 백업 작업 시작
    indexBackupAsyncService.executeBackupWithVerify(backupExecutionDTO);

    // job ID를 즉시 반환
    return BackupResponseVO.builder()
        .jobId(jobId)
        .backupPath(String.valueOf(outputPath))
        .message("백업이 시작되었습니다. 로그에서 진행상황을 확인하세요.")
        .build();
  }
}
