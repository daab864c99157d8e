/*
 * Contract for running a restore and its verification asynchronously. Callers get a
 * CompletableFuture that completes with the verification result.
 */
package com.jaltanex.api.admin.restore.service;

import com.jaltanex.api.admin.restore.model.dto.RestoreExecutionDTO;
import com.jaltanex.api.admin.restore.model.vo.RestoreVerifyResultVO;

import java.util.concurrent.CompletableFuture;

public interface IndexRestoreAsyncService {
    // 실제 데이터 복구와 검증이 일어나는 곳
    CompletableFuture<RestoreVerifyResultVO> executeRestoreWithVerify(RestoreExecutionDTO execution);
}
