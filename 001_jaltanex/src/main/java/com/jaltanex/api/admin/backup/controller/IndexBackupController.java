/*
 * Accepts a JSON backup request on POST /engine/index/backup/start, validates it, passes it to
 * IndexBackupService and returns the result with HTTP 200.
 */
package com.jaltanex.api.admin.backup.controller;

import com.jaltanex.api.admin.backup.model.dto.BackupRequestDTO;
import com.jaltanex.api.admin.backup.model.vo.BackupResponseVO;
import com.jaltanex.api.admin.backup.service.IndexBackupService;
import com.jaltanex.api.util.response.CommonResponse;

import jakarta.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping("/engine/index/backup")
@RestController
@RequiredArgsConstructor
public class IndexBackupController {

    /**
     * Final, so Lombok's generated constructor injects it.
     */
    private final IndexBackupService indexBackupService;

    @PostMapping("/start")
    public ResponseEntity<CommonResponse.ApiResult<BackupResponseVO>> startBackup(@Valid @RequestBody BackupRequestDTO request) {

        // The reply is always wrapped as a success, so any failure shows up only as an exception
        // thrown by the service.
        BackupResponseVO response = indexBackupService.startBackup(request);
        return ResponseEntity.ok(CommonResponse.success(response));
    }
}
