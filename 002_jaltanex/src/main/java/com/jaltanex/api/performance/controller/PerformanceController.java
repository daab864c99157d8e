/*
 * Exposes two POST endpoints under /performance that take the same generate-request JSON body and
 * pass it unchanged to the injected performance service. The controller keeps no state and adds no
 * logic of its own.
 */
package com.jaltanex.api.performance.controller;

import com.jaltanex.api.performance.model.dto.PerformanceGenerateRequestDTO;
import com.jaltanex.api.performance.model.vo.PerformanceAnalysisVO;
import com.jaltanex.api.performance.service.PerformanceService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Mono;

@Slf4j
@RestController
@RequestMapping("/performance")
@RequiredArgsConstructor
public class PerformanceController {

    private final PerformanceService performanceService;

    /**
     * The service's Mono is returned as is, so the response is written only when that publisher
     * emits its string; nothing here subscribes or blocks.
     */
    @PostMapping("/generate")
    public Mono<String> personalPerformanceGenerate(@RequestBody PerformanceGenerateRequestDTO request){

        return performanceService.personalPerformanceGenerate(request);
    }

    /**
     * This endpoint returns a plain object rather than a Mono, so the service call completes
     * before the response is written.
     */
    @PostMapping("/analysis")
    public PerformanceAnalysisVO personalPerformanceAnalysis(@RequestBody PerformanceGenerateRequestDTO request){

        return performanceService.personalPerformanceAnalysis(request);
    }
}
