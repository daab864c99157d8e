/*
 * Exposes a POST endpoint that binds a JSON report request and returns the personal performance
 * data computed by the weekly service, always wrapped in a 200 OK response.
 */
package com.jaltanex.api.report.weekly.controller;

import com.jaltanex.api.report.weekly.model.dto.ReportRequestDTO;
import com.jaltanex.api.report.weekly.model.vo.PerformanceVO;
import com.jaltanex.api.report.weekly.service.WeeklyService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController("weeklyPerformanceController")
@RequestMapping("/report/personal-performance")
@RequiredArgsConstructor
public class PerformanceController {
    private final WeeklyService weeklyService;

    /**
     * Serves POST /report/personal-performance/data and binds the body without validation, so any
     * null fields reach the service as they are.
     */
    @PostMapping("/data")
    public ResponseEntity<PerformanceVO> performanceData(@RequestBody ReportRequestDTO reportRequestDTO) {
        return ResponseEntity.ok(weeklyService.getPerformanceData(reportRequestDTO));
    }
}
