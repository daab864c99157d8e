/*
 * Exposes a POST endpoint that starts the Issue index backup run and replies at once with a fixed
 * success message.
 */
package com.jaltanex.api.admin.schedule.controller;

import com.jaltanex.api.admin.schedule.service.BackupScheduleService;
import com.jaltanex.api.util.response.CommonResponse;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping("/engine/admin/schedule")
@RestController
@RequiredArgsConstructor
public class BackupScheduleController {

  private final BackupScheduleService backupScheduleService;

  @PostMapping("/index/backup")
  public ResponseEntity<CommonResponse.ApiResult<String>> indexBackup() {
    // The implementation is marked @Async, so with async execution enabled this returns before any
    // backup finishes and the reply only confirms the start.
    backupScheduleService.indexBackup();
    return ResponseEntity.ok(CommonResponse.success("Issue 인덱스 백업 작업이 시작되었습니다."));
  }
}
