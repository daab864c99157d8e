/*
 * Declares the performance analysis contract: one method returns the report text lazily as a Mono,
 * the other blocks and returns report text plus audio.
 */
package com.jaltanex.api.performance.service;

import com.jaltanex.api.performance.model.dto.PerformanceGenerateRequestDTO;
import com.jaltanex.api.performance.model.vo.PerformanceAnalysisVO;

import reactor.core.publisher.Mono;

public interface PerformanceService {
    Mono<String> personalPerformanceGenerate(PerformanceGenerateRequestDTO requestDto);
    PerformanceAnalysisVO personalPerformanceAnalysis(PerformanceGenerateRequestDTO requestDto);
}
