/*
 * Backs up each configured monthly index pattern in turn, waiting for each backup-and-verify job
 * before the next. After a verified backup of a pattern that is also a merge target, the backed-up
 * daily indices are grouped by month and passed to the merge call; failures are only logged.
 */
package com.jaltanex.api.admin.schedule.service;

import com.jaltanex.api.admin.almissue.service.AlmIssueIndexAdminService;
import com.jaltanex.api.admin.backup.model.dto.BackupExecutionDTO;
import com.jaltanex.api.admin.backup.model.vo.BackupVerifyResultVO;
import com.jaltanex.api.admin.backup.service.IndexBackupAsyncService;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class BackupScheduleServiceImpl implements BackupScheduleService{

  private final IndexBackupAsyncService indexBackupAsyncService;
  private final AlmIssueIndexAdminService almIssueIndexAdminService;

  /**
   * Set by property injection, not the constructor; defaults to /mnt.
   */
  @Value("${backup.directory:/mnt}")
  private String backupDirectory;

  private final List<String> monthBackupIndices;
  private final List<String> monthMergeIndices;


  @Async
  @Override
  public void indexBackup(){

    log.info("[인덱스 백업 시작] 백업 대상: {}, 머지 대상: {}", monthBackupIndices, monthMergeIndices);

    // Only patterns in both lists get the merge callback; a merge-only pattern is never backed up
    // here.
    for (String index : monthBackupIndices) {
      if (monthMergeIndices.contains(index)) {
        executeBackupAndVerifySync(index, almIssueIndexAdminService::merge);
      } else {
        executeBackupAndVerifySync(index, null);
      }
    }
  }



  /**
   * 스케줄 기반 백업 실행 및 Verify 동기화
   *
   * @param indexPattern       백업 대상 인덱스 패턴
   * @param postBackupConsumer Verify 성공 후 실행할 콜백 (null 가능)
   */
  private void executeBackupAndVerifySync(String indexPattern, Consumer<Map<String, List<String>>> postBackupConsumer) {
    log.info("[스케줄 백업 시작] indexPattern: {}", indexPattern);

    // Eight hex digits from a random UUID, tagging the output folder and each log line of this
    // job.
    String jobId = UUID.randomUUID().toString().substring(0, 8);
    String datePath = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
    String timePart = LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmss"));
    // Layout is backupDirectory/yyyyMMdd/HHmmss_pattern_jobId.
    Path outputPath = Paths.get(backupDirectory, datePath, timePart + "_" + indexPattern + "_" + jobId);

    BackupExecutionDTO backupExecutionDTO = new BackupExecutionDTO();
    backupExecutionDTO.setJobId(jobId);
    backupExecutionDTO.setIndexPattern(indexPattern);
    backupExecutionDTO.setOutputPath(outputPath);
    backupExecutionDTO.setIncludeCurrentMonth(false);  // 스케줄은 당월 제외
    backupExecutionDTO.setIncludeMergedIndex(false);   // 머지 대상 제외

    try {
      // join blocks until the async job ends, which keeps patterns sequential; an exceptional
      // completion surfaces as an exception caught below.
      BackupVerifyResultVO result = indexBackupAsyncService.executeBackupWithVerify(backupExecutionDTO).join();

      if (result.isVerified()) {
        log.info("[스케줄 백업 검증 성공] jobId: {}, 백업: {}, 원본: {}",
            jobId, result.getBackupDocCount(), result.getSourceDocCount());

        // Verify 성공 후 콜백 실행
        if (postBackupConsumer != null) {
          // BackupVerifyResultVO → Map<String, List<String>> 변환
          Map<String, List<String>> backedUpIndices = result.getBackedUpIndices().stream()
              .filter(idx -> idx.matches(".*-\\d{4}-\\d{2}-\\d{2}$"))
              .collect(Collectors.groupingBy(idx ->
                  idx.substring(0, idx.length() - 2) + "00"));

          // The map keys each daily index name by its month: names must end in -dddd-dd-dd, others
          // are dropped, and the last two digits become 00, so abc-0001-02-03 and abc-0001-02-17
          // both land under abc-0001-02-00.
          postBackupConsumer.accept(backedUpIndices);
        }
      } else {
        log.error("[스케줄 백업 검증 실패] jobId: {}, message: {}", jobId, result.getMessage());
      }
    } catch (Exception e) {
      // Errors are logged and swallowed, so the loop goes on to the next pattern.
      log.error("[스케줄 백업 실패] jobId: {}, error: {}", jobId, e.getMessage(), e);
    }
  }
}
