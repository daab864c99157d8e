/*
 * Exposes a POST endpoint at /engine/index/restore/start. It validates the JSON request body,
 * hands it to the restore service, and returns the service's result wrapped in the common success
 * envelope with HTTP 200.
 */
package com.jaltanex.api.admin.restore.controller;

import com.jaltanex.api.admin.restore.model.dto.RestoreRequestDTO;
import com.jaltanex.api.admin.restore.model.vo.RestoreResponseVO;
import com.jaltanex.api.admin.restore.service.IndexRestoreService;
import com.jaltanex.api.util.response.CommonResponse;

import jakarta.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 백업 복구 컨트롤러
 */
@RequiredArgsConstructor
@RequestMapping("/engine/index/restore")
@RestController
public class IndexRestoreController {
    /**
     * Injected through the Lombok-generated constructor, since the field is final.
     */
    private final IndexRestoreService indexRestoreService;

    /**
     * 백업 복구 요청
     */
    @PostMapping("/start")
    public ResponseEntity<CommonResponse.ApiResult<RestoreResponseVO>> startRestore(
            @Valid @RequestBody RestoreRequestDTO request
    ) {
        // Reached only after @Valid passes, so Spring rejects a blank backupFilePath before this
        // call.
        RestoreResponseVO response = indexRestoreService.startRestore(request);
        return ResponseEntity.ok(CommonResponse.success(response));
    }

}
